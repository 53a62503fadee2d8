// Stand-in for the Umeng push SDK (com.umeng.message.UmengRegistrar), a service that is not rebuilt
// here: no device is ever registered. The class is of the older SDK versions the app calls.
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {
    public static String getRegistrationId(Context context) {
        return null;
    }
}

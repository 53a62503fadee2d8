// Stand-in for the Umeng push SDK (com.umeng.message.UmengRegistrar), a service that is not rebuilt
// here: no device is ever registered.
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {
    public static String getRegistrationId(Context context) {
        return null;
    }
}

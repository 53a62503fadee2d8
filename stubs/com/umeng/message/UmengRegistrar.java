// Stand-in for the Umeng push SDK (com.umeng.message.UmengRegistrar), a service that is not rebuilt
// here: no device is ever registered.
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {
    /** getRegistrationId */
    public static String e(Context context) {
        return null;
    }
}

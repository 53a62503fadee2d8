// Stand-in for the Umeng push SDK (UmengRegistrar under its shrunk name com.umeng.message.v), a
// service that is not rebuilt here: no device is ever registered.
package com.umeng.message;

import android.content.Context;

public class v {
    /** getRegistrationId */
    public static String e(Context context) {
        return null;
    }
}

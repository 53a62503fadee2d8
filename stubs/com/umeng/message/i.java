// Stand-in for the Umeng push SDK (PushAgent under its shrunk name com.umeng.message.i), a service
// that is not rebuilt here: enabling and disabling push does nothing.
package com.umeng.message;

import android.content.Context;

public class i {
    private static final i instance = new i();

    /** getInstance */
    public static i a(Context context) {
        return instance;
    }

    /** enable */
    public void a() {
    }

    /** disable */
    public void h() {
    }
}

// Stand-in for the Umeng push SDK (com.umeng.message.PushAgent), a service that is not rebuilt
// here: enabling and disabling push does nothing. enable() and disable() take no callback, as in
// the older SDK versions the app calls.
package com.umeng.message;

import android.content.Context;

public class PushAgent {
    private static final PushAgent instance = new PushAgent();

    public static PushAgent getInstance(Context context) {
        return instance;
    }

    public void enable() {
    }

    public void disable() {
    }
}

// Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent), a service that is not
// rebuilt here: sessions, events and error reports go nowhere, and there are no online parameters.
// updateOnlineConfig and getConfigParams are those of the older SDK versions the app calls.
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {
    /** updateOnlineConfig */
    public static void c(Context context) {
    }

    /** setDebugMode */
    public static void a(boolean debug) {
    }

    /** onResume */
    public static void b(Context context) {
    }

    /** onPause */
    public static void a(Context context) {
    }

    /** onKillProcess */
    public static void d(Context context) {
    }

    /** onEventValue */
    public static void a(Context context, String event, Map<String, String> params, int value) {
    }

    /** onEvent */
    public static void a(Context context, String event, String label) {
    }

    /** reportError */
    public static void a(Context context, String error) {
    }

    /** reportError */
    public static void a(Context context, Throwable error) {
    }

    /** getConfigParams: no online parameter is ever set */
    public static String b(Context context, String key) {
        return null;
    }
}

// Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent), a service that is not
// rebuilt here: sessions, events and error reports go nowhere, and there are no online parameters.
// updateOnlineConfig and getConfigParams are those of the older SDK versions the app calls.
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {
    public static void updateOnlineConfig(Context context) {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onKillProcess(Context context) {
    }

    public static void onEventValue(Context context, String event, Map<String, String> params, int value) {
    }

    public static void onEvent(Context context, String event, String label) {
    }

    public static void reportError(Context context, String error) {
    }

    public static void reportError(Context context, Throwable error) {
    }

    /** No online parameter is ever set. */
    public static String getConfigParams(Context context, String key) {
        return null;
    }
}

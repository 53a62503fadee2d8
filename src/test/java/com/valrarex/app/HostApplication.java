package com.valrarex.app;

import android.content.Intent;
import android.os.BatteryManager;

/**
 * The app as Robolectric hosts it (robolectric.properties names it). A device always holds the
 * sticky battery broadcast that BatteryReceiver reads at start; Robolectric's host has none, so
 * this gives it one before the app starts.
 */
public class HostApplication extends ReaderApplication {
    @Override
    public void onCreate() {
        // Level 80 out of scale 100 gives 80 percent. The broadcast is sent before
        // super.onCreate(), which reads it.
        sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        super.onCreate();
    }
}

/*
 * Keeps the latest battery status in static fields. register subscribes to battery-change
 * broadcasts and reads the sticky intent that registerReceiver returns at once, and every later
 * broadcast goes through the same updateState.
 */
package com.valrarex.app.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * 电池状态
 * 
 */
public class BatteryReceiver extends BroadcastReceiver {
	public static boolean charging = false;
	public static boolean pluggedUsb = false;
	public static boolean pluggedAc = false;	
	public static float batteryLevel;
	private static Intent batteryIntent = null;
	
	public static void register(Context ctx) {
		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		batteryIntent = ctx.registerReceiver(new BatteryReceiver(), ifilter);
		updateState(batteryIntent);
	}
	
	public static void updateState(Intent intent) {
		int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
		// Both CHARGING and FULL status set charging to true.
		charging = status == BatteryManager.BATTERY_STATUS_CHARGING
				|| status == BatteryManager.BATTERY_STATUS_FULL;
		int usbCharge = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
		pluggedUsb = usbCharge == BatteryManager.BATTERY_PLUGGED_USB;
		pluggedAc =  usbCharge == BatteryManager.BATTERY_PLUGGED_AC;
		int curLev = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int total = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		// The level is scaled to a 0 to 100 percentage and truncated: level 3 on a scale of 4
		// gives 75, and level 2 of 3 gives 66.
		batteryLevel = (int)((curLev * 100f) / total);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		updateState(intent);
	}

}

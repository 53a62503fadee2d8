/*
 * Reads device facts: the screen's diagonal in inches, and a JSON string holding the Wi-Fi MAC and
 * a device id.
 */
package com.valrarex.app.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import org.json.JSONObject;

public class DeviceUtil {
	/**屏幕对角线px/dpi结果的值*/
	public static float screenDiagonal = 0;
	/**
	 * 计算屏幕的对角线英寸
	 * sqrt(w2+h2)/densityDpi
	 * 在某些设备上可能不准
	 */
	public static void computeScreenDiagonal(Context context) {
		DisplayMetrics metric = context.getResources().getDisplayMetrics();
		// The pixel diagonal is divided by dpi: 1080 by 1920 at 480 dpi gives about 2203 / 480 =
		// 4.59.
		screenDiagonal = (float) (Math.sqrt(metric.widthPixels * metric.widthPixels + metric.heightPixels * metric.heightPixels) / metric.densityDpi);
	}
	/**
	 * 获取设备Id 和设备mac地址的Json 格式
	 */
	public static String getDeviceInfoJson(Context context) {
		String str = null;
		try {
			JSONObject json = new JSONObject();
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String deviceId = telephonyManager.getDeviceId();
			 
			WifiManager wifiManager =  (WifiManager) context.getSystemService(Context.WIFI_SERVICE);  
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();    
			String macAddress = wifiInfo.getMacAddress();  
			json.put("mac", macAddress);
			
			// device_id takes the telephony device id first, then the MAC, then ANDROID_ID when
			// both are empty.
			if(!TextUtils.isEmpty(deviceId))
				macAddress = deviceId;
			
			if(TextUtils.isEmpty(macAddress))
				macAddress = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			
			json.put("device_id", macAddress);
 
			str = json.toString();
 
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any exception while gathering leaves str null, and that null is returned.
		return str;
	}
}

/*
 * Tracks whether Wi-Fi and mobile data are connected, and the active network's type name, in
 * static fields, and notifies networkObservable observers when either connection flag changes.
 * register sets the starting state without notifying. Each later connectivity or Wi-Fi state
 * broadcast whose network info is CONNECTED or DISCONNECTED rechecks both networks through
 * ConnectivityManager.
 */
package com.valrarex.app.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObservable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

public class NetworkChangeReceiver extends BroadcastReceiver {
	public static boolean wifiConnected = false;
	public static boolean mobileConnected = false;
	public static String networkType;
	
	/** 网络状态改变时通知观察者 */
	public static final DataSetObservable networkObservable = new DataSetObservable();
		
	public static void register(Context ctx) {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		NetworkChangeReceiver receiver = new NetworkChangeReceiver();
		ctx.registerReceiver(receiver, intentFilter);
		//设置初始状态
		receiver.updateNetworkState(ctx);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		NetworkInfo info = (NetworkInfo) intent
				.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
		if (info != null) {
			// Other states, such as CONNECTING, are ignored, and broadcasts without network info
			// do nothing.
			switch (info.getState()) {
			case CONNECTED:
			case DISCONNECTED: {
				if(updateNetworkState(context)) {
					networkObservable.notifyChanged();
				}
				break;
			}
			}
		}
	}
	
	/** 更新网络状态,并返回是否改变 */
	private boolean updateNetworkState(Context context) {
		boolean changed = false;
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileinfo = connMgr
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiinfo = connMgr
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean wn = wifiinfo != null ? wifiinfo.isConnected() : false;
		boolean mn = mobileinfo != null ? mobileinfo.isConnected() : false;
		//记录变化
		changed = ( wifiConnected != wn || mobileConnected != mn);

		wifiConnected = wn;
		mobileConnected = mn;
		//查看网络类型
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if(networkInfo != null) {
			networkType = networkInfo.getSubtypeName();
			// When the active network reports no subtype name, the type name is used instead; with
			// no active network, networkType becomes null.
			if(networkType == null || networkType.length()  <= 0)
				networkType = networkInfo.getTypeName();
		} else  networkType = null;
		
		return changed;
	}

}

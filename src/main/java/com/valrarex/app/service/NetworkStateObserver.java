/*
 * Forwards network changes to OfflineManager: it records the current Wi-Fi state, then asks the
 * manager to check whether automatic offline downloading should start.
 */
package com.valrarex.app.service;

import android.database.DataSetObserver;

import com.valrarex.app.background.NetworkChangeReceiver;

class NetworkStateObserver extends DataSetObserver {

	final OfflineManager owner;

	NetworkStateObserver(OfflineManager manager) {
		this.owner = manager;
	}

	public void onChanged() {
		// true only when Wi-Fi has just come up
		boolean wifiJustConnected = !this.owner.wifiAvailable && NetworkChangeReceiver.wifiConnected;
		this.owner.wifiAvailable = NetworkChangeReceiver.wifiConnected;
		// The pending flag stays set until autoOfflineCheck clears it.
		if (wifiJustConnected) {
			this.owner.pendingAutoOffline = true;
		}
		this.owner.autoOfflineCheck();
	}
}

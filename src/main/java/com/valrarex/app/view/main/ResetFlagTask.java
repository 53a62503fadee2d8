/*
 * Timer task that sets the static MainActivity.tabChanging flag back to false when it runs. It
 * runs on the Timer's thread, not the UI thread.
 */
package com.valrarex.app.view.main;

import java.util.TimerTask;

class ResetFlagTask extends TimerTask {
	final MainActivity activity;
	
	ResetFlagTask(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		MainActivity.tabChanging = false;
	}
}

/*
 * Maps the current tab's tag to a tracking label and passes it to MainActivity.trackTab. Tags "10"
 * to "40" map to four named labels, and any other tag maps to "UNKNOW".
 */
package com.valrarex.app.view.main;

import android.widget.TabHost;

class TabChangeListener implements TabHost.OnTabChangeListener {
	final MainActivity activity;

	TabChangeListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTabChanged(String tabId) {
		String tag;
		// Reads the host's current tag instead of tabId. A null tag would throw
		// NullPointerException in the String switch.
		switch (activity.tabHost.getCurrentTabTag()) {
		case "10":
			tag = "MainActivity/TAB_CHANNEL";
			break;
		case "20":
			tag = "MainActivity/TAB_RECOMMAND";
			break;
		case "30":
			tag = "MainActivity/TAB_CATEGORY";
			break;
		case "40":
			tag = "MainActivity/TAB_NEW";
			break;
		default:
			tag = "UNKNOW";
			break;
		}
		
		activity.trackTab(tag);
	}
}

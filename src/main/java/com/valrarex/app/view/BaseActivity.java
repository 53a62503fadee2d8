package com.valrarex.app.view;

import android.app.Activity;

import com.valrarex.app.service.AnalyticsHelper;
import com.valrarex.app.util.AppVars;

/**
 * Every screen of the app: while resumed it is the context that background work shows dialogs
 * on, and it reports its session.
 */
public class BaseActivity extends Activity {
	@Override
	protected void onResume() {
		super.onResume();
		AppVars.fallbackContext = this;
		AnalyticsHelper.startSession(this);
	}

	@Override
	protected void onPause() {
		AnalyticsHelper.endSession(this);
		// Cleared only while it still points to this screen, so a context another screen set is
		// kept.
		if (AppVars.fallbackContext == this) {
			AppVars.fallbackContext = null;
		}
		super.onPause();
	}
}

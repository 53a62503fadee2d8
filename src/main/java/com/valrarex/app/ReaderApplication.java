/*
 * Application entry point: onCreate runs the quick synchronous setup in initComponents, then hands
 * the rest of start-up to an AsyncInitThread and sets the static flag.
 */
package com.valrarex.app;

import android.app.Application;

import com.valrarex.app.util.AppVars;
import com.valrarex.app.util.CrashHandler;
import com.valrarex.app.util.DeviceUtil;
import com.valrarex.app.util.SettingUtil;

public class ReaderApplication extends Application {
	/**
	 * Becomes true once onCreate has started the background thread, not when that thread finishes.
	 */
	public static boolean initialized = false;

	public void initComponents() {
		CrashHandler.init(this);
		DeviceUtil.computeScreenDiagonal(this);
		AppVars.init(this);
		SettingUtil.init();
	}

	public void startAsyncInit() {
		new AsyncInitThread(this).start();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		initComponents();
		// Must follow initComponents because the thread reads AppVars.appContext, which
		// AppVars.init sets.
		startAsyncInit();
		initialized = true;
	}
}

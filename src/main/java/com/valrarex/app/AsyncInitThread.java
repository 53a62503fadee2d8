/*
 * Runs the second stage of application start-up on a background thread: it registers receivers,
 * prepares networking, caching and the book services, then creates the base storage directory.
 * Each call reads its context from AppVars, so the thread depends on ReaderApplication having run
 * AppVars.init before starting it. The steps run one after another, in the listed order, on this
 * single thread.
 */
package com.valrarex.app;

import com.valrarex.app.background.BatteryReceiver;
import com.valrarex.app.background.NetworkChangeReceiver;
import com.valrarex.app.background.UpdateChecker;
import com.valrarex.app.loader.HttpUtils;
import com.valrarex.app.cache.CacheManager;
import com.valrarex.app.service.AnalyticsHelper;
import com.valrarex.app.service.BookService;
import com.valrarex.app.service.BookUpdateCache;
import com.valrarex.app.service.FavoriteManager;
import com.valrarex.app.service.HistoryManager;
import com.valrarex.app.service.ImageLRUCache;
import com.valrarex.app.service.OfflineManager;
import com.valrarex.app.util.AppVars;
import com.valrarex.app.util.DeviceUtil;
import com.valrarex.app.util.FileUtil;
import com.valrarex.app.util.Logger;
import com.valrarex.app.util.SettingUtil;

import java.io.File;
import java.io.IOException;

/**
 * Init all necessary components in a thread.
 *
 */
class AsyncInitThread extends Thread {
	/**
	 * Holds the application that started the thread, but run reads the context from AppVars and
	 * never uses this field.
	 */
	final ReaderApplication app;

	AsyncInitThread(ReaderApplication application) {
		app = application;
	}

	@Override
	public void run() {
		AnalyticsHelper.initAnalytics();
		NetworkChangeReceiver.register(AppVars.appContext);
		HttpUtils.init();
		CacheManager.initInstance();
		UpdateChecker.checkForUpdate();
		OfflineManager.ensureInstance();
		FavoriteManager.initialize(AppVars.appContext);
		ImageLRUCache.init(AppVars.appContext);
		BookService.init(AppVars.appContext);
		BookUpdateCache.scheduleUpdates(AppVars.appContext);
		HistoryManager.init(AppVars.appContext);
		BatteryReceiver.register(AppVars.appContext);
		// The directory and marker file are made only when external storage is mounted; otherwise
		// this step is skipped without notice.
		if (FileUtil.isExternalStorageMounted()) {
			File dir = new File(FileUtil.getBaseDir());
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// A .nomedia file makes Android's media scanner skip this directory. If it can't be
			// created, the failure is logged and start-up goes on.
			File noMedia = new File(FileUtil.getBaseDir() + "/.nomedia");
			try {
				if (!noMedia.exists()) {
					noMedia.createNewFile();
				}
			} catch (IOException e) {
				Logger.logFatal("AsyncInit.run", "create nomedia file.", e);
			}
		}
		// Device info is built only in debug log mode, so the JSON work is skipped otherwise.
		if (SettingUtil.logDebugMode) {
			Logger.debugFormat("ReaderApplication.doSyncInit", "DeviceInfo:%s", DeviceUtil.getDeviceInfoJson(AppVars.appContext));
		}
	}
}

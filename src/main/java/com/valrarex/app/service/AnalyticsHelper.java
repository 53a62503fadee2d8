/*
 * Wraps the Umeng MobclickAgent analytics calls behind a shared enabled flag. Each reporting
 * method checks the flag, runs the one-time initialization, then makes one SDK call. Any Throwable
 * from the SDK is logged and clears the flag, so later calls skip the SDK; after the first
 * initialization nothing in this class sets the flag back to true. Session start and end, events,
 * errors and process kill are forwarded, and the channel id is read from the app's manifest
 * meta-data.
 */
package com.valrarex.app.service;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.valrarex.app.util.AppVars;
import com.valrarex.app.util.Logger;
import com.valrarex.app.util.SettingUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class AnalyticsHelper {

	/**
	 * Starts true so the first call reaches initAnalytics, which then replaces it with
	 * SettingUtil.logStatic.
	 */
	public static boolean enabled = true;
	/**
	 * Set after the first attempt even when that attempt failed, so initialization is never
	 * retried.
	 */
	private static boolean initialized = false;

	/**
	 * Reads the logging setting once. When logging is on, it refreshes the online config and
	 * applies the debug mode from SettingUtil.
	 */
	public static void initAnalytics() {
		if (!AnalyticsHelper.initialized) {
			try {
				enabled = SettingUtil.logStatic;
				if (enabled) {
					MobclickAgent.updateOnlineConfig(AppVars.appContext);
					MobclickAgent.setDebugMode(SettingUtil.logDebugMode);
				}
			} catch (Throwable e) {
				enabled = false;
				Logger.fatal("StaticService.init", e, "Start failed.");
			}

			AnalyticsHelper.initialized = true;
		}
	}

	public static void startSession(Context context) {
		if (enabled) {
			initAnalytics();
			try {
				MobclickAgent.onResume(context);
			} catch (Throwable e) {
				enabled = false;
				Logger.error("StaticService.error", e, "MTA failed.");
			}
		}
	}

	public static void logEventWithParams(String event, Map<String, String> params, int count) {
		if (enabled) {
			initAnalytics();
			try {
				MobclickAgent.onEventValue(AppVars.appContext, event, params, count);
			} catch (Throwable e) {
				enabled = false;
				Logger.error("StaticService.logKV", e, "MTA failed.");
			}
		}
	}

	public static void logEvent(String event, String otherParam) {
		if (enabled) {
			initAnalytics();
			try {
				MobclickAgent.onEvent(AppVars.appContext, event, otherParam);
			} catch (Throwable e) {
				enabled = false;
				Logger.error("StaticService.log", e, "MTA failed.");
			}
		}
	}

	/**
	 * Reports the message and the exception as two separate errors; either may be null and is then
	 * skipped.
	 */
	public static void logError(String msg, Throwable ex) {
		if (enabled) {
			initAnalytics();
			try {
				if (msg != null) {
					MobclickAgent.reportError(AppVars.appContext, msg);
				}

				if (ex != null) {
					MobclickAgent.reportError(AppVars.appContext, ex);
				}
			} catch (Throwable e) {
				enabled = false;
				Logger.formatAndLog("StaticService.error", e, "MTA failed.");
			}
		}
	}

	/**
	 * Returns the trimmed UMENG_CHANNEL meta-data value, or null when the key is absent or the
	 * package is not found; the enabled flag plays no part here.
	 */
	public static String getChannelId() {
		String result = null;

		try {
			ApplicationInfo ai = AppVars.appContext.getPackageManager()
					.getApplicationInfo(AppVars.appContext.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			String channelId = bundle.getString("UMENG_CHANNEL");
			if (channelId != null) {
				result = channelId.trim();
			}
		} catch (PackageManager.NameNotFoundException e) {
			result = null;
		}

		return result;
	}

	public static void endSession(Context context) {
		if (enabled) {
			initAnalytics();
			try {
				MobclickAgent.onPause(context);
			} catch (Throwable e) {
				enabled = false;
				Logger.error("StaticService.error", e, "MTA failed.");
			}
		}
	}

	/**
	 * Ignores the enabled flag and calls the SDK even after it has been turned off. Any value
	 * other than "OFF", including null or a failed call, counts as reported.
	 */
	public static boolean isNetworkFailReported() {
		AnalyticsHelper.initAnalytics();
		try {
			return !"OFF".equalsIgnoreCase(MobclickAgent.getConfigParams(AppVars.appContext, "ReportNetworkFail"));
		} catch (Throwable e) {
			enabled = false;
			Logger.error("StaticService.error", e, "MTA failed.");
			return true;
		}
	}

	public static void commitSession() {
		if (enabled) {
			initAnalytics();
			try {
				MobclickAgent.onKillProcess(AppVars.appContext);
			} catch (Throwable e) {
				enabled = false;
				Logger.error("StaticService.error", e, "MTA failed.");
			}
		}
	}

}

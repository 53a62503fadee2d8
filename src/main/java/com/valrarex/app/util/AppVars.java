/*
 * Holds app-wide shared state in static fields. init must run with a Context before the drawables,
 * colors, channel id and version fields are read, and AppUpdateListener later fills updateInfo by
 * comparing against versionCode. Loading the class also creates and starts the shared TimerThread.
 */
package com.valrarex.app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.valrarex.app.R;
import com.valrarex.app.background.TimerThread;
import com.valrarex.app.service.AnalyticsHelper;
import com.valrarex.catalog.ReadingProgress;

import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

public class AppVars {
	public static Context appContext;

    /** 默认封面 */
	public static Drawable defaultCover = null;
	/** 列表载入图标 */
	public static Drawable loadingIcon = null;
    /** 列表错误图标 */
	public static Drawable errorIcon = null;
    /** 列表空内容图标 */
	public static Drawable emptyIcon = null;
    /** App Theme主色 */
	public static int primaryColor;
    /** App Theme辅色 */
	public static int secondaryColor;
    /**当前系统软件版本号*/
	public static int versionCode = -1;
    /**当前系统软件版本*/
	public static String versionName = null;
	public static String channelId;
	/** 最新版本信息 */
	public static ReadingProgress updateInfo = null;
	/** 上次检查更新时间 */
	public static Date lastCheckTime = null;
	public static final AtomicInteger counter = new AtomicInteger();
	/**计时器线程*/
	public final static TimerThread timer = new TimerThread().start();
	public static Context fallbackContext = null;

	public static void init(Context ctx) {
		Resources res = ctx.getResources();
		appContext = ctx;
		// Each drawable and color is loaded once here and shared by every reader of these static
		// fields, so they reflect the resources of the Context passed to init.
		defaultCover = res.getDrawable(R.drawable.img_cover_default);
		loadingIcon = res.getDrawable(R.drawable.loading_book);
		errorIcon = res.getDrawable(R.drawable.warning);
		emptyIcon = res.getDrawable(R.drawable.empty);
		primaryColor = res.getColor(R.color.my_holo_dark_primary);
        secondaryColor = res.getColor(R.color.my_background_white);
        channelId = AnalyticsHelper.getChannelId();
        // If the package lookup fails, versionCode stays -1, so any update page of 0 or more is
        // treated as newer.
        try {
            PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            versionCode = info.versionCode;
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logFatal("AppVars.init", "error getting version code", e);
        }
	}

}

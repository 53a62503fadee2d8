/*
 * Holds app-wide settings in static fields, filled by init from three bundled asset files and the
 * private setting preferences, and written back by save. init must run before getReferer or save,
 * since both use state it creates. Asset values set network limits, logging switches, a category
 * filter and per-host referers; preference values hold user choices such as orientation and
 * reading mode.
 */
package com.valrarex.app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Util class for app settings
 *
 */
public class SettingUtil {
    private static SharedPreferences preferences;

    /// app settings for notShowAgain
    public static int notShowAgain;
    /// screen orientation settings
    public static int orientation;
    /// http cache limit
    public static int httpCacheLimit;
    /**
     * Read from preference MaxMission with default 4 and written back by save.
     */
    public static int maxMission;
    /// request connection timeout
    public static int connectTimeout;
    /// request read timeout
    public static int readTimeout;
    /// request retry times
    public static int retryTimes;
    /**
     * Neither loaded nor saved here, so it keeps this initial value unless assigned elsewhere.
     */
    public static int pageSize = 10;
    /// request User-Agent
    public static String userAgent;
    //初始化内存缓存占用内存的比例
    public static float bitmapCacheRatio;
    /// RightToLeft read settings
    public static boolean rightToLeft;
    /// day mode settings
    public static boolean dayMode;
    /// NeverShowAutoOffline settings
    public static boolean neverShowAutoOffline;
    /// AutoOffline  settings
    public static boolean autoOffline;
    /// RestoreOffline settings
    public static boolean restoreOffline;
    /// BookPageGuideShown settings
    public static boolean bookPageGuideShown;

    public static boolean appAutoUpdate;

    public static String[] categoryFilter;

    public static boolean logStatic;

    public static boolean logDebugMode;

    /**
     * Computed once when the class loads, independently of init.
     */
    public static final int cpuCount = Runtime.getRuntime().availableProcessors();

    public static String dataServer;

    /**
     * Maps a URL host to the referer to send; filled from referer.json by init and non-null once
     * that step completes.
     */
    public static Map<String, String> referers;

    /**
     * Looks up the URL's host: no entry gives defaultValue, an entry of {NULL} in any case gives
     * null to mean no referer, and a malformed URL is logged and also gives null.
     */
    public static String getReferer(String url, String defaultValue) {
        try {
            URL urlObj = new URL(url);
            String ref = referers.get(urlObj.getHost());
            if (ref == null)
                return defaultValue;
            if ("{NULL}".equalsIgnoreCase(ref))
                return null;
            else
                return ref;
        } catch (IOException e) {
            Logger.formatAndLog("SettingUtil.getReferer", e, "getReferer fail,url:%s", url);
            return null;
        }
    }

    /**
     * initial settings from assets and shared preferences
     */
    public static void init() {
        Context context = AppVars.appContext;
        Properties prop = new Properties();
        // One try covers every loading step, so an IOException in any asset leaves that step and
        // all later ones unrun, with their fields at Java defaults.
        try {
            InputStream is = context.getAssets().open("settings.properties");
            try {
                prop.load(is);
                // Each key falls back to the given default when absent; key names must match
                // settings.properties exactly, including ConntectTimeout.
                connectTimeout = Integer.valueOf(prop.getProperty("ConntectTimeout", "5000"));
                readTimeout = Integer.valueOf(prop.getProperty("ReadTimeout", "5000"));
                retryTimes = Integer.valueOf(prop.getProperty("RetryTimes", "3"));
                userAgent = prop.getProperty("UserAgent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/33.0.1750.154 Safari/537.36");
                bitmapCacheRatio = Float.valueOf(prop.getProperty("BitmapCacheRatio", "0.5"));
                dataServer = prop.getProperty("DataServer", "http://ds.valrarex.com/dataserver/");
            } finally {
                is.close();
            }
            is = context.getAssets().open("channel-settings.xml");
            try {
                // Loaded into the same Properties object, so keys from settings.properties stay
                // visible and same-named keys here replace them.
                prop.loadFromXML(is);

                appAutoUpdate = Boolean.valueOf(prop.getProperty("AppAutoUpdate", "true"));
                logStatic = Boolean.valueOf(prop.getProperty("LogStatic", "true"));
                logDebugMode = Boolean.valueOf(prop.getProperty("LogIsDebugMode", "false"));

                String cf = prop.getProperty("CategoryFilter");
                // A comma-separated value such as a,b becomes the array [a, b]; an absent or empty
                // value leaves the filter null.
                if (cf != null && cf.length() > 0) {
                    categoryFilter = cf.split(",");
                } else
                    categoryFilter = null;

            } finally {
                is.close();
            }

            is = context.getAssets().open("referer.json");
            // Parsed as a JSON object into a host-to-referer map; a null result is replaced by an
            // empty map so getReferer can look up without a null check.
            referers = com.alibaba.fastjson.JSON.parseObject(com.valrarex.app.util.FileUtil.readStream(is), HashMap.class);
            if (referers == null)
                referers = new HashMap<String, String>();
            is.close();

            preferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
            notShowAgain = preferences.getInt("notShowAgain", -1);
            // Screens with a diagonal under 4 default to orientation 0 and larger ones to 1,
            // unless a stored value exists.
            int defaultv = com.valrarex.app.util.DeviceUtil.screenDiagonal < 4 ? 0 : 1;
            orientation = preferences.getInt("orientation", defaultv);
            // Fixed at 200 on every init; the value save writes under HttpCacheLimit is not read
            // back here.
            httpCacheLimit = 200;
            rightToLeft = preferences.getBoolean("RightToLeft", false);
            dayMode = preferences.getBoolean("DayMode", true);
            maxMission = preferences.getInt("MaxMission", 4);
            neverShowAutoOffline = preferences.getBoolean("NeverShowAutoOffline", false);
            autoOffline = preferences.getBoolean("AutoOffline", false);
            restoreOffline = preferences.getBoolean("RestoreOffline", false);
            bookPageGuideShown = preferences.getBoolean("BOOKPAGEGUIDESHOWN", false);
        } catch (IOException e) {
            Logger.logFatalFormat("SettingUtil.init", "Load settings.properties fail", e);
        }
    }

    /**
     * save settings
     */
    @SuppressLint("NewApi")
    public static void save() {
        SharedPreferences.Editor editor = preferences.edit()
                .putInt("notShowAgain", notShowAgain)
                .putInt("orientation", orientation)
                .putInt("MaxMission", maxMission)
                .putInt("HttpCacheLimit", httpCacheLimit)
                .putBoolean("RightToLeft", rightToLeft)
                .putBoolean("DayMode", dayMode)
                .putBoolean("NeverShowAutoOffline", neverShowAutoOffline)
                .putBoolean("AutoOffline", autoOffline)
                .putBoolean("RestoreOffline", restoreOffline)
                .putBoolean("BOOKPAGEGUIDESHOWN", bookPageGuideShown);
        // apply writes asynchronously on API level 9 and above; older versions use the synchronous
        // commit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
            editor.apply();
        else
            editor.commit();
    }

}

/*
 * Serves decoded bitmaps by URL from an in-memory LRU cache sized as a share of the app's memory
 * class. On a miss it falls back to the file cache kept by CacheManager and decodes the file.
 * InnerCache holds the bitmaps and, when one is removed, recycles it and drops its entry in the
 * states map, where this class keeps per-URL enabled flags. getDrawable wraps a found bitmap in an
 * LruBitmapDrawable, which can reload it if it is recycled later. init must run before getInstance
 * returns anything but null.
 */
package com.valrarex.app.service;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.valrarex.app.cache.CacheEntry;
import com.valrarex.app.cache.CacheManager;
import com.valrarex.app.util.AppVars;
import com.valrarex.app.util.BitmapUtil;
import com.valrarex.app.util.SettingUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * <b>文件名</b>：ImageLRUCache.java
 *
 * <p/>
 * <b>包名</b>：com.valrarex.app.service
 *
 * <p/>
 * <b>描述</b>：图片缓存，使用LruCache进行缓存的维护
 */
public class ImageLRUCache {
    private static ImageLRUCache instance;
    /**
     * Package-visible so InnerCache can use the same logging switch.
     */
    boolean debug = false;
    /**
     * Per-URL enabled flags. An entry is dropped when its bitmap leaves the memory cache, and all
     * are cleared after an out-of-memory retry, which resets them to the default of enabled.
     */
    Map<String, Boolean> states = new HashMap<String, Boolean>();
    private InnerCache memoryCache;

    /**
     * <p>
     * <b>描述</b>：ImageLRUCache
     */
    public ImageLRUCache(Context context) {
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        // The memory class is in megabytes, so it is multiplied by 1 MB to get bytes, the unit
        // that sizeOf reports. Example: a class of 64 gives 67108864 bytes, and a ratio of 0.25
        // would give a 16 MB cache.
        int memClass = am.getMemoryClass() * 0x100000;
        int totalCacheMemory = (int) (memClass * SettingUtil.bitmapCacheRatio);
        if (debug)
            Log.d("ImageLRUCache.init", "totalCacheMemory:" + (totalCacheMemory / 0x100000) + "M");
        memoryCache = new InnerCache(this, totalCacheMemory);
    }

    /**
     * <p>
     * <b>描述</b>：getInstance
     *
     * @return
     */
    public static ImageLRUCache getInstance() {
        return instance;
    }

    /**
     * <p>
     * <b>描述</b>：初始化this
     */
    public static void init(Context context) {
        // Each call replaces the instance with a new, empty cache.
        instance = new ImageLRUCache(context);
    }

    /**
     * <p>
     * <b>描述</b>：清除一个缓存内BigmapDrawable,方法谨慎使用
     *
     * @param url
     */
    public void remove(String url) {
        // Removing triggers InnerCache.entryRemoved, which recycles the bitmap, so any drawable
        // still showing it must reload it.
        memoryCache.remove(url);
    }

    /**
     * <p>
     * <b>描述</b>：把一个图片加入缓存
     *
     * @param url
     * @param img
     */
    public void put(String url, Bitmap img) {
        // Both arguments are required. Putting a URL that is already cached replaces the old
        // bitmap, and InnerCache recycles that old bitmap.
        if (url == null) {
            throw new IllegalArgumentException("Param url is null");
        }
        if (img == null) {
            throw new IllegalArgumentException("Param img is null,url:" + url);
        }
        memoryCache.put(url, img);
        if (debug)
            Log.d("ImageLRUCache.put", "put to memory,url:" + url);
    }

    /**
     * <p>
     * <b>描述</b>：设定一个图片的可用状态
     *
     * @param url
     * @param enabled
     */
    public void setEnabled(String url, boolean enabled) {
        states.put(url, enabled);
    }

    /**
     * <p>
     * <b>描述</b>：根据url获取一个drawable对象
     */
    public LruBitmapDrawable getDrawable(String url) {
        // Null when the bitmap is neither in memory nor decodable from the file cache.
        Bitmap bitmap = this.getBitmap(url);
        if (debug)
            Log.d("ImageLRUCache.getDrawable", "url:" + url + ",bitmap:" + bitmap);
        LruBitmapDrawable drawable = null;
        if (bitmap != null) {
            drawable = new LruBitmapDrawable(AppVars.appContext.getResources(), url, bitmap);
        }
        return drawable;
    }

    /**
     * <p>
     * <b>描述</b>：根据url获取图片封面
     *
     * @param url
     * @return
     */
    public Bitmap getBitmap(String url) {
        if (url == null) {
            throw new IllegalArgumentException("Param url is null");
        }
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap == null) {
            // On a memory miss the file cache is checked; a missing entry, or a missing or empty
            // file, leaves the result null without an error.
            CacheEntry cacheEntry = CacheManager.getInstance().getEntry(url);
            if (cacheEntry != null) {
                File file = new File(cacheEntry.fileName);
                if (file.exists() && file.length() > 0) {
                    try {
                        bitmap = BitmapUtil.decodeBitmap(cacheEntry.fileName);
                    } catch (OutOfMemoryError e) {
                        memoryCache.evictAll();
                        states.clear();
                        System.gc();
                        Log.e("ImageLRUCache.getBitmap", "oom,rety decode file");
                        try {
                            bitmap = BitmapUtil.decodeBitmap(cacheEntry.fileName);
                        } catch (Throwable t) {
                            file.delete();
                            throw new IllegalStateException("Bitmap file couldn't load:" + cacheEntry.fileName + ",url:"
                                    + url, t);
                        }
                    }
                    // A file that decodes to null is deleted, so later requests find no file and
                    // return null instead of failing again.
                    if (bitmap == null) {
                        file.delete();
                        throw new IllegalStateException("Bitmap file couldn't load:" + cacheEntry.fileName + ",url:" + url);
                    }
                    // Decoded bitmaps go back into memory so the next call hits the LRU cache.
                    memoryCache.put(url, bitmap);
                }
                if (debug)
                    Log.d("ImageLRUCache.getBitmap", "file is in cache,url:" + url + ",bitmap:" + bitmap);
            }
        } else {
            if (debug)
                Log.d("ImageLRUCache.getBitmap", "Get from memory,url:" + url + ",bitmap:" + bitmap);
        }
        return bitmap;
    }

    /**
     * <p>
     * <b>描述</b>：图片状态
     */
    public boolean isEnabled(String url) {
        Boolean state = states.get(url);
        // A URL with no recorded flag counts as enabled.
        return state == null ? true : state.booleanValue();
    }
}

/*
 * Limits the bitmap cache by total bytes rather than by entry count. Each bitmap is recycled as
 * soon as it leaves the cache, whether it is evicted, removed or replaced, and its enabled flag in
 * the owning ImageLRUCache is cleared at the same time.
 */
package com.valrarex.app.service;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.util.Log;

/**
 * <b>文件名</b>：InnerCache.java
 *
 * <p/>
 * <b>描述</b>：内存位图缓存，LRU Cache的封装
 */
class InnerCache extends LruCache<String, Bitmap> {

    final ImageLRUCache owner;

    public InnerCache(ImageLRUCache cache, int maxSize) {
        super(maxSize);
        this.owner = cache;
    }

    @SuppressLint("NewApi")
    @Override
    protected int sizeOf(final String url, final Bitmap bitmap) {
        int size = 0;
        // Before KitKat the size is bytes per row times rows; for example, a 100x200 ARGB_8888
        // bitmap is 400 × 200 = 80000 bytes. Later versions report the full allocation, which can
        // be larger for reused buffers.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            size = bitmap.getRowBytes() * bitmap.getHeight();
        } else {
            size = bitmap.getAllocationByteCount();
        }

        if (owner.debug)
            Log.d("ImageLRUCache.sizeOf", "size:" + size + ",url:" + url);
        return size;
    }

    /**
     * <p>
     * <b>描述</b>：回收lru的bitmap
     *
     * @param evicted
     * @param url
     * @param oldValue
     * @param newValue
     */
    @Override
    protected void entryRemoved(final boolean evicted, final String url, final Bitmap oldValue, final Bitmap newValue) {
        owner.states.remove(url);
        if (oldValue != null) {
            // From here on, anyone holding this bitmap sees it as recycled, which is what
            // LruBitmapDrawable checks before each use.
            oldValue.recycle();
            if (owner.debug)
                Log.d("ImageLRUCache.InnerCache.entryRemoved", "url:" + url);
        }
    }

}

/*
 * Wraps a BitmapDrawable for a cached URL and, before forwarding any Drawable call, checks whether
 * its bitmap has been recycled by the memory cache. If so, it asks ImageLRUCache for the bitmap
 * again, which may decode it from the file cache. If that fails and the wrapper is still shown in
 * its ImageView, it puts the default cover in the view and starts an ImageLoader for the URL. Once
 * no bitmap can be had, the wrapped drawable is null and calls fall back to neutral results such
 * as 0, false or the base Drawable behavior. Bounds are stored on the wrapped drawable, not on
 * this wrapper.
 */
package com.valrarex.app.service;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.valrarex.app.loader.ImageLoader;
import com.valrarex.app.util.AppVars;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * <p>
 * <b>描述</b>：一个能自动检查bitmap可用性的BitmapDrawable,如果bitmap被回收，会尝试从ImageLRUCache重取，如果依然不存在，则从网络重新请求图片
 */
public class LruBitmapDrawable extends Drawable {
    /**
     * The drawable that is actually drawn. It is replaced when a recycled bitmap is reloaded, and
     * it is null if the wrapper was built without a bitmap or reloading gave up.
     */
    private BitmapDrawable drawable;
    /**
     * Key used to fetch the bitmap again from ImageLRUCache and to restart the download.
     */
    private String url;
    /**
     * Kept so a reloaded bitmap can be wrapped with the same resources.
     */
    private Resources resources;
    /**
     * Must be set by whoever shows this drawable. While it is null, a recycled bitmap that cannot
     * be recovered throws instead of being downloaded again. It is cleared once checkRecycled has
     * dealt with such a bitmap.
     */
    public ImageView imageView;
    private boolean debug = false;

    public LruBitmapDrawable(Resources resources, String url, Bitmap bitmap) {
        // A null bitmap leaves the wrapped drawable null, so the wrapper draws nothing.
        if (bitmap != null)
            this.drawable = new BitmapDrawable(resources, bitmap);
        this.url = url;
        this.resources = resources;
        if (debug)
            Log.d("LRUBitmapDrawable.init", "url:" + url);
        // Runs at once in case the bitmap was recycled between the lookup and construction.
        // imageView is still null here, so if the cache cannot supply the bitmap the constructor
        // throws.
        this.checkRecycled();
    }

    /**
     * Every method below calls this first, so recovery happens lazily on the next use by the view.
     */
    private void checkRecycled() {
        if (drawable != null && drawable.getBitmap().isRecycled()) {
            if (debug)
                Log.d("LRUBitmapDrawable.checkRecycled", "bitmap isRecycled,url:" + url);
            // Can throw IllegalStateException when the cached file fails to decode, and that
            // exception escapes from whichever Drawable method was called.
            Bitmap bitmap = ImageLRUCache.getInstance().getBitmap(url);
            // A bitmap returned by the cache may itself be recycled already, so both cases count
            // as missing.
            if (bitmap == null || bitmap.isRecycled()) {
                if (imageView == null) {
                    throw new RuntimeException("Bitmap not accessable by ImageLRUCache,url:" + url);
                } else {
                    // A download starts only if the view still shows this wrapper. If the view
                    // already shows something else, nothing is requested and the wrapper just lets
                    // go of its view and bitmap.
                    if (imageView.getDrawable() == this) {
                        if (debug)
                            Log.d("LRUBitmapDrawable.checkRecycled", "redownload,url:" + url);
                        // The default cover is shown while the new download runs. The view calls
                        // back into this drawable as it lets it go, so the bitmap is dropped first.
                        drawable = null;
                        imageView.setImageDrawable(AppVars.defaultCover);
                        ImageLoader loader = new ImageLoader(url);
                        loader.imageView = imageView;
                        imageView.setTag(loader);
                        loader.restart();
                    }
                    // Both references are cleared either way. Later calls therefore return the
                    // empty defaults, and a second download is never started from this wrapper.
                    imageView = null;
                    drawable = null;
                }
            } else {
                BitmapDrawable oldDrawable = drawable;
                this.drawable = new BitmapDrawable(resources, bitmap);
                // Bounds are copied from the old drawable because the setBounds overloads store
                // them only there; without this the new bitmap would draw with empty bounds.
                this.drawable.setBounds(oldDrawable.getBounds());
            }
        }
    }

    public Bitmap getBitmap() {
        if (debug)
            Log.d("LRUBitmapDrawable.getBitmap", "url:" + url);
        this.checkRecycled();
        // Null when no bitmap could be recovered.
        if (drawable != null)
            return drawable.getBitmap();
        else
            return null;
    }

    @Override
    public void clearColorFilter() {
        if (debug)
            Log.d("LRUBitmapDrawable.clearColorFilter", "url:" + url);
        this.checkRecycled();
        if (drawable != null)
            this.drawable.clearColorFilter();
    }

    @Override
    public void draw(Canvas canvas) {
        if (debug)
            Log.d("LRUBitmapDrawable.draw", "url:" + url);
        this.checkRecycled();
        // Nothing is drawn once the bitmap is gone.
        if (drawable != null)
            this.drawable.draw(canvas);
    }

    @Override
    public int getAlpha() {
        if (debug)
            Log.d("LRUBitmapDrawable.getAlpha", "url:" + url);
        this.checkRecycled();
        if (this.drawable != null) {
            return drawable.getAlpha();
        } else {
            // With no bitmap the wrapper reports itself as fully transparent.
            return 0;
        }
    }

    @SuppressLint("NewApi")
    @Override
    public android.graphics.drawable.Drawable.Callback getCallback() {
        if (debug)
            Log.d("LRUBitmapDrawable.getCallback", "url:" + url);
        this.checkRecycled();
        // The view sets its callback on this wrapper, not on the wrapped drawable.
        return super.getCallback();
    }

    @Override
    public int getChangingConfigurations() {
        if (debug)
            Log.d("LRUBitmapDrawable.getChangingConfigurations", "url:" + url);
        this.checkRecycled();
        return this.drawable != null ? this.drawable.getChangingConfigurations() : 0;
    }

    @Override
    public ConstantState getConstantState() {
        if (debug)
            Log.d("LRUBitmapDrawable.getConstantState", "url:" + url);
        this.checkRecycled();
        // The fallback casts the default cover to BitmapDrawable, so AppVars.defaultCover must be
        // one or this throws ClassCastException.
        return this.drawable != null ? this.drawable.getConstantState() : ((BitmapDrawable) AppVars.defaultCover)
                .getConstantState();
    }

    @Override
    public Drawable getCurrent() {
        if (debug)
            Log.d("LRUBitmapDrawable.getCurrent", "url:" + url);
        this.checkRecycled();
        // With no bitmap, the base getCurrent returns this wrapper itself.
        return this.drawable != null ? this.drawable.getCurrent() : super.getCurrent();
    }

    @Override
    public int getIntrinsicHeight() {
        if (debug)
            Log.d("LRUBitmapDrawable.getIntrinsicHeight", "url:" + url);
        this.checkRecycled();
        if (this.drawable != null) {
            return this.drawable.getIntrinsicHeight();
        } else {
            // Reports 0 rather than the base class's -1 when no bitmap remains; getIntrinsicWidth
            // and the minimum sizes below follow the same rule.
            return 0;
        }
    }

    @Override
    public int getIntrinsicWidth() {
        if (debug)
            Log.d("LRUBitmapDrawable.getIntrinsicWidth", "url:" + url);
        this.checkRecycled();
        if (this.drawable != null) {
            return this.drawable.getIntrinsicWidth();
        } else {
            return 0;
        }
    }

    @Override
    public int getMinimumHeight() {
        if (debug)
            Log.d("LRUBitmapDrawable.getMinimumHeight", "url:" + url);
        this.checkRecycled();
        if (this.drawable != null) {
            return this.drawable.getMinimumHeight();
        } else {
            return 0;
        }
    }

    @Override
    public int getMinimumWidth() {
        if (debug)
            Log.d("LRUBitmapDrawable.getMinimumWidth", "url:" + url);
        this.checkRecycled();
        if (this.drawable != null) {
            return this.drawable.getMinimumWidth();
        } else {
            return 0;
        }
    }

    @Override
    public int getOpacity() {
        if (debug)
            Log.d("LRUBitmapDrawable.getOpacity", "url:" + url);
        this.checkRecycled();
        if (this.drawable != null) {
            return this.drawable.getOpacity();
        } else {
            // 0 is PixelFormat.UNKNOWN.
            return 0;
        }
    }

    @Override
    public boolean getPadding(Rect padding) {
        if (debug)
            Log.d("LRUBitmapDrawable.getPadding", "url:" + url);
        this.checkRecycled();
        return this.drawable != null ? this.drawable.getPadding(padding) : false;
    }

    @Override
    public int[] getState() {
        if (debug)
            Log.d("LRUBitmapDrawable.getState", "url:" + url);
        this.checkRecycled();
        // With no bitmap, the state set kept by the base class for this wrapper is returned.
        return this.drawable != null ? this.drawable.getState() : super.getState();
    }

    @Override
    public Region getTransparentRegion() {
        if (debug)
            Log.d("LRUBitmapDrawable.getTransparentRegion", "url:" + url);
        this.checkRecycled();
        return this.drawable != null ? this.drawable.getTransparentRegion() : super.getTransparentRegion();
    }

    @Override
    public void inflate(Resources r, XmlPullParser parser, AttributeSet attrs) throws XmlPullParserException, IOException {
        if (debug)
            Log.d("LRUBitmapDrawable.inflate", "url:" + url);
        this.checkRecycled();
        if (this.drawable != null) {
            this.drawable.inflate(r, parser, attrs);
        }
    }

    @Override
    public void invalidateSelf() {
        if (debug)
            Log.d("LRUBitmapDrawable.invalidateSelf", "url:" + url);
        this.checkRecycled();
        // Invalidation goes through this wrapper's own callback, which the view set, so it calls
        // super rather than the wrapped drawable.
        super.invalidateSelf();
    }

    @Override
    public boolean isAutoMirrored() {
        if (debug)
            Log.d("LRUBitmapDrawable.isAutoMirrored", "url:" + url);
        this.checkRecycled();
        return this.drawable != null ? this.drawable.isAutoMirrored() : false;
    }

    @Override
    public boolean isStateful() {
        if (debug)
            Log.d("LRUBitmapDrawable.isStateful", "url:" + url);
        this.checkRecycled();
        return this.drawable != null ? this.drawable.isStateful() : false;
    }

    @SuppressLint("NewApi")
    @Override
    public void jumpToCurrentState() {
        if (debug)
            Log.d("LRUBitmapDrawable.jumpToCurrentState", "url:" + url);
        this.checkRecycled();
        if (this.drawable != null) {
            this.drawable.jumpToCurrentState();
        }
    }

    @Override
    public Drawable mutate() {
        if (debug)
            Log.d("LRUBitmapDrawable.mutate", "url:" + url);
        this.checkRecycled();
        // Uses the same default-cover fallback as getConstantState, with the same requirement that
        // it be a BitmapDrawable.
        return this.drawable != null ? this.drawable.mutate() : ((BitmapDrawable) AppVars.defaultCover).mutate();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        if (debug)
            Log.d("LRUBitmapDrawable.onBoundsChange", "url:" + url);
        this.checkRecycled();
        if (this.drawable != null) {
            // The setBounds overloads in this class do not call the base implementation, so they
            // do not reach this method; they pass bounds straight to the wrapped drawable.
            this.drawable.setBounds(bounds);
        }
    }

    @Override
    protected boolean onLevelChange(int level) {
        if (debug)
            Log.d("LRUBitmapDrawable.onLevelChange", "url:" + url);
        this.checkRecycled();
        // The result tells whether the wrapped drawable's level changed, which decides whether the
        // base setLevel reports a change.
        return this.drawable != null ? this.drawable.setLevel(level) : false;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        if (debug)
            Log.d("LRUBitmapDrawable.onStateChange", "url:" + url);
        this.checkRecycled();
        return this.drawable != null ? this.drawable.setState(state) : false;
    }

    @Override
    public void scheduleSelf(Runnable what, long when) {
        if (debug)
            Log.d("LRUBitmapDrawable.scheduleSelf", "url:" + url);
        this.checkRecycled();
        if (this.drawable != null) {
            this.drawable.scheduleSelf(what, when);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        if (debug)
            Log.d("LRUBitmapDrawable.setAlpha", "url:" + url);
        this.checkRecycled();
        if (this.drawable != null) {
            this.drawable.setAlpha(alpha);
        }
    }

    @Override
    public void setAutoMirrored(boolean mirrored) {
        if (debug)
            Log.d("LRUBitmapDrawable.setAutoMirrored", "url:" + url);
        this.checkRecycled();
        if (this.drawable != null) {
            this.drawable.setAutoMirrored(mirrored);
        }
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        if (debug)
            Log.d("LRUBitmapDrawable.setBounds", "setBounds,left:" + left + ",top:" + top + ",right" + right + ",bottom"
                    + bottom + ",url:" + url);
        this.checkRecycled();
        if (this.drawable != null) {
            // Bounds go only to the wrapped drawable, so this wrapper's own getBounds stays
            // unchanged; invalidateSelf then asks the view to redraw.
            this.drawable.setBounds(left, top, right, bottom);
            this.invalidateSelf();
        }
    }

    @Override
    public void setBounds(Rect bounds) {
        if (debug)
            Log.d("LRUBitmapDrawable.setBounds", "setBounds:" + bounds + ",url:" + url);
        this.checkRecycled();
        if (this.drawable != null) {
            // Same as the four-value overload: bounds are stored on the wrapped drawable only,
            // then a redraw is requested.
            this.drawable.setBounds(bounds);
            this.invalidateSelf();
        }
    }

    @Override
    public void setChangingConfigurations(int configs) {
        if (debug)
            Log.d("LRUBitmapDrawable.setChangingConfigurations", "url:" + url);
        this.checkRecycled();
        if (this.drawable != null) {
            this.drawable.setChangingConfigurations(configs);
        }
    }

    @Override
    public void setColorFilter(int color, PorterDuff.Mode mode) {
        if (debug)
            Log.d("LRUBitmapDrawable.setColorFilter", "url:" + url);
        this.checkRecycled();
        if (this.drawable != null) {
            this.drawable.setColorFilter(color, mode);
        }
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        if (debug)
            Log.d("LRUBitmapDrawable.setColorFilter", "url:" + url);
        this.checkRecycled();
        if (this.drawable != null) {
            this.drawable.setColorFilter(cf);
        }
    }

    @Override
    public void setDither(boolean dither) {
        if (debug)
            Log.d("LRUBitmapDrawable.setDither", "url:" + url);
        this.checkRecycled();
        if (this.drawable != null) {
            this.drawable.setDither(dither);
        }
    }

    @Override
    public void setFilterBitmap(boolean filter) {
        if (debug)
            Log.d("LRUBitmapDrawable.setFilterBitmap", "url:" + url);
        this.checkRecycled();
        if (this.drawable != null) {
            this.drawable.setFilterBitmap(filter);
        }
    }

    @Override
    public boolean setState(int[] stateSet) {
        if (debug)
            Log.d("LRUBitmapDrawable.setState", "url:" + url);
        this.checkRecycled();
        return this.drawable != null ? this.drawable.setState(stateSet) : false;
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        if (debug)
            Log.d("LRUBitmapDrawable.setVisible", "url:" + url);
        this.checkRecycled();
        // Visibility is kept on the wrapper itself through super, not on the wrapped drawable;
        // with no bitmap the result is always false.
        return this.drawable != null ? super.setVisible(visible, restart) : false;
    }

    @Override
    public void unscheduleSelf(Runnable what) {
        if (debug)
            Log.d("LRUBitmapDrawable.unscheduleSelf", "url:" + url);
        this.checkRecycled();
        if (this.drawable != null) {
            // Unscheduling uses the wrapper's own callback and is skipped once the bitmap is gone.
            super.unscheduleSelf(what);
        }
    }
}

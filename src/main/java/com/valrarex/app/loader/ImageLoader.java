/*
 * Loads an image URL through FileLoader's download path and then takes the decoded drawable from
 * ImageLRUCache. notifyFinish runs on the worker thread: it makes the cached entry match
 * nightMode, looks up the drawable, and posts the success or failure message. handleMessage then
 * sets the drawable on imageView on the main thread before the base class calls the listener.
 */
package com.valrarex.app.loader;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Message;
import android.widget.ImageView;

import com.valrarex.app.service.ImageLRUCache;
import com.valrarex.app.service.LruBitmapDrawable;
import com.valrarex.app.util.Logger;

/**
 * For loading images.
 */
public class ImageLoader extends FileLoader {

	/**
	 * notifyFinish compares this with the cache entry's enabled flag. false with an enabled entry
	 * applies applyNightFilter; true with a disabled entry removes the entry from the cache.
	 */
	public boolean nightMode = true;
	public ImageView imageView;

	// 图片
	private LruBitmapDrawable cachedBitmap;

	public ImageLoader(String url) {
		super(url, 0);
	}

	// Dims the cached image by scaling down each color channel.
	private void applyNightFilter() {
		LruBitmapDrawable drawable = ImageLRUCache.getInstance().getDrawable(url);
		try {
			Bitmap bitmap = drawable.getBitmap();
			int width = bitmap.getWidth();
			int height = bitmap.getHeight(); // 获取位图的宽和高
			int[] pixels = new int[width * height]; // 通过位图的大小创建像素点
			// 数组
			bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
			ImageLRUCache.getInstance().remove(url);

			int index = 0;
			// index moves forward once per inner step, covering width*height entries in array
			// order.
			for (int i = 0; i < width; i++) {
				for (int j = 0; j < height; j++) {
					if (this.cancelled) {
						break;
					}
					int pixel = pixels[index];
					// Example: a pixel of (200, 200, 200) becomes (176, 150, 70).
					int red = (int) (Color.red(pixel) * 0.88f);
					int green = (int) (Color.green(pixel) * 0.75f);
					int blue = (int) (Color.blue(pixel) * 0.35f);
					pixels[index] = Color.rgb(red, green, blue);
					index++;
				}
			}
			if (!this.cancelled) {
				// The filtered pixels go into a new RGB_565 bitmap, which has no alpha channel.
				// The entry is put back with its enabled flag false, so a later finish with the
				// same nightMode won't filter it again.
				bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565); // 将像素点设置到新的位图中
				bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
				System.gc();
				ImageLRUCache.getInstance().setEnabled(url, false);
				ImageLRUCache.getInstance().put(url, bitmap);
			}
		} catch (Throwable e) {
			ImageLRUCache.getInstance().remove(this.url);
			failed = true;
			errorType = DownloadError.OTHER;
			Logger.error("ImageLoader.loadAsNight", e, "url:%s,referer:%s", this.url, this.referer);
		}
	}

	@Override
	protected void notifyFinish() {
		if (!failed && !cancelled) {
			boolean isEnabled = ImageLRUCache.getInstance().isEnabled(url);
			if (!nightMode && isEnabled) {
				applyNightFilter();
			} else if (nightMode && !isEnabled) {
				ImageLRUCache.getInstance().remove(url);
			}
		}
		if (!failed && !cancelled) {
			try {
				// If the first lookup gives null, the entry is removed, a GC is requested and the
				// lookup is tried once more. A second null means failure.
				cachedBitmap = ImageLRUCache.getInstance().getDrawable(url);
				if (cachedBitmap == null) {
					ImageLRUCache.getInstance().remove(url);
					System.gc();
					cachedBitmap = ImageLRUCache.getInstance().getDrawable(url);
				}
				if (cachedBitmap != null) {
					cachedBitmap.imageView = this.imageView;
				} else {
					failed = true;
					errorType = DownloadError.OTHER;
					Logger.errorFormat("ImageLoader.onThreadEnd", "Read file error after retry,url:%s,referer:%s", this.url, this.referer);
				}
			} catch (Throwable e) {
				Logger.error("ImageLoader.onThreadEnd", e, "Read file error,url:%s,referer:%s", this.url, this.referer);
				failed = true;
				errorType = DownloadError.OTHER;
			}
		}
		// Unlike the base class, this posts even without a listener, because handleMessage needs
		// the message to update imageView.
		if (!cancelled) {
			if (failed) {
				notifyFailure();
			} else {
				notifySuccess();
			}
		}
	}

	@Override
	public void handleMessage(Message msg) {
		// 40: success, 50: failure
		if (msg.what == 40 || msg.what == 50) {
			if (imageView != null) {
				if (!failed && !isCancelled() && cachedBitmap != null) {
					imageView.setImageDrawable(cachedBitmap);
				}
				// The tag is cleared on both success and failure.
				imageView.setTag(null);
			}
		}
		super.handleMessage(msg);
	}
}

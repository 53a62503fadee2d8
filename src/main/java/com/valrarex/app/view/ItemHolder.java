/*
 * View holder for a row with an image and two texts. bind looks up the child views and tags the
 * row with the holder. loadImage starts one ImageLoader per image view and keeps it in the image
 * view's tag. Calling recycle or clearImage before a row is reused cancels a pending load for the
 * earlier URL.
 */
package com.valrarex.app.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.valrarex.app.R;
import com.valrarex.app.loader.ImageLoader;
import com.valrarex.app.util.SettingUtil;
import com.valrarex.app.util.ViewUtil;

public class ItemHolder {
	public View rootView;
	public ImageView imageView;
	public TextView titleView;
	public TextView subtitleView;
	
	public void recycle() {
		ImageLoader loader = (ImageLoader) imageView.getTag();
		if (loader != null) {
			loader.cancel();
		}
		// Clearing the tag means a later recycle finds no loader and cancels nothing twice.
		imageView.setTag(null);
	}
	
	public void inflate(LayoutInflater inflater, int layoutId) {
		// Inflated with a null parent, so the layout params of the XML root are not applied.
		View view = inflater.inflate(layoutId, null);
		bind(view);
	}
	
	public void setTitle(String title) {
		titleView.setText(ViewUtil.parseColorTags(title));
	}
	
	public void loadImage(String url, String referer) {
		recycle();
		
		if (url != null && url.length() > 0) {
			// Relative paths get SettingUtil.dataServer in front; anything starting with "http",
			// https included, is used as is. For example "/img/a.jpg" becomes dataServer +
			// "/img/a.jpg".
			if (!url.startsWith("http")) {
				url = SettingUtil.dataServer + url;
			}
			ImageLoader loader = new ImageLoader(url);
			loader.referer = referer;
			loader.useCache = true;
			loader.imageView = imageView;
			imageView.setTag(loader);
			loader.restart();
		}
	}

	public void bind(View itemView) {
		rootView = itemView;
		imageView = (ImageView) itemView.findViewById(R.id.image);
		titleView = (TextView) itemView.findViewById(R.id.text1);
		subtitleView = (TextView) itemView.findViewById(R.id.text2);
		// With the holder in the tag, an adapter can get it back from a recycled convertView.
		itemView.setTag(this);
	}

	public void clearImage() {
		recycle();
		imageView.setImageDrawable(null);
	}

	public void setStatus(String title, String status) {
		// When status contains the marker text, the title gets a highlight_red tagged marker in
		// front of it; a null status gives the plain title.
		if (status != null && status.contains("完结")) {
			setTitle("{(highlight_red)[完结]} " + title);
		}
		else {
			setTitle(title);
		}
	}
}

/*
 * Keeps the child views of one page row so they are looked up once, when the row is created. The
 * holder is stored as the row view's tag, which is how the adapter and fragment get it back from a
 * view. The image view's own tag holds the ImageLoader currently working on it.
 */
package com.valrarex.app.view.book;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.valrarex.app.R;

public class PageViewHolder {
	ImageView pageImage;
	ViewSwitcher switcher;
	TextView pageNumber;
	TextView errorText;
	ProgressBar progressBar;
	View itemView;

	public static PageViewHolder create(View itemView) {
		PageViewHolder holder = new PageViewHolder();
		holder.bindViews(itemView);
		return holder;
	}

	protected void bindViews(View itemView) {
		this.itemView = itemView;
		switcher = (ViewSwitcher) itemView.findViewById(R.id.list_page_item_switcher);
		pageImage = (ImageView) itemView.findViewById(R.id.list_page_item_img);
		pageNumber = (TextView) itemView.findViewById(R.id.list_page_item_tip);
		errorText = (TextView) itemView.findViewById(R.id.list_page_item_error);
		progressBar = (ProgressBar) itemView.findViewById(R.id.common_horizontal_progressbar_pb);
		itemView.setTag(this);
	}
}

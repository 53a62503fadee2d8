package com.valrarex.app.view;

import android.view.View;
import android.widget.Adapter;

/**
 * Adapter of the reader's page lists, which hand each item view back when they drop it.
 */
public interface RecyclableAdapter extends Adapter {
	/**
	 * Receives a view after the list has removed it from its children.
	 */
	void recycleView(View view);

	/** Whether the item's page image is shown, so that it can be zoomed. */
	boolean isZoomable(int position);
}

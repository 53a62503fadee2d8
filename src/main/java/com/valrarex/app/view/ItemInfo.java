/*
 * Plain record of one row's view, adapter positions and edges, returned by OZListView.findRowAt
 * for tap handling.
 */
package com.valrarex.app.view;

import android.view.View;

class ItemInfo {
	final OZListView listView;

	int left;
	int right;
	int sectionPosition;
	View itemView;
	int position;

	int bottom;
	int top;

	ItemInfo(OZListView listView) {
		this.listView = listView;
	}
}

package com.valrarex.app.view;

import android.view.View;

/**
 * Hit-test result for an item.
 */
class ItemInfo {
	final OZListView listView;

	int position;
	int sectionIndex;
	int sectionPosition;
	View itemView;
	int height;

	int type;
	int itemIndex;

	ItemInfo(OZListView listView) {
		this.listView = listView;
	}
}

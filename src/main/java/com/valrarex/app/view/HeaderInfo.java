package com.valrarex.app.view;

import android.view.View;

/**
 * Hit-test result for a section header.
 */
class HeaderInfo {
	final OZListView listView;
	
	int position;
	int sectionIndex;
	View headerView;
	int height;
	
	int type;
	int itemIndex;

	HeaderInfo(OZListView listView) {
		this.listView = listView;
	}
}

/*
 * Plain record of a section header's view, section index, position range and edges, returned by
 * OZListView.findSectionAt for tap handling.
 */
package com.valrarex.app.view;

import android.view.View;

class HeaderInfo {
	final OZListView listView;
	
	int top;
	int sectionIndex;
	View headerView;
	int lastPosition;
	
	int firstPosition;
	int bottom;

	HeaderInfo(OZListView listView) {
		this.listView = listView;
	}
}

/*
 * Callback for taps on a section header, given the list, the tapped header view and its section
 * index.
 */
package com.valrarex.app.view;

import android.view.View;

public interface OnSectionHeaderClickListener {
	void onHeaderClick(OZListView listView, View view, int sectionIndex);
}

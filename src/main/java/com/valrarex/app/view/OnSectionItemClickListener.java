/*
 * Callback for taps on a row inside a section, given the list, the row view and two indices.
 */
package com.valrarex.app.view;

import android.view.View;

public interface OnSectionItemClickListener {
	void onItemClick(OZListView listView, View view, int sectionIndex, int positionInSection);
}

/*
 * Adapter with sections: besides the flat item list, it reports the section count, the items in
 * each section and header views, and it is told when an item or header view is detached.
 */
package com.valrarex.app.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

public interface SectionAdapter extends Adapter {
	int getSectionCount();
	int getItemCountInSection(int sectionIndex);	
	
	View getSectionView(int sectionIndex, View convertView, ViewGroup parent);
	void onItemDetached(View itemView);
	void onHeaderDetached(View header);
}

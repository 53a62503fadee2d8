/*
 * Adapter observer for OZListView. On a data change it drops all item views and lays the list out
 * again, but only once the list has been measured; on invalidation it only stops any fling.
 */
package com.valrarex.app.view;

import android.database.DataSetObserver;

class ListDataObserver extends DataSetObserver {
	final OZListView listView;

	ListDataObserver(OZListView listView) {
		super();
		this.listView = listView;
	}

	@Override
	public void onChanged() {
		super.onChanged();
		if (listView.measured) {
			listView.recycleAll();
			listView.invalidateLayout();
			listView.requestLayout();
		}
	}

	@Override
	public void onInvalidated() {
		super.onInvalidated();
		listView.stopFling();
	}
}

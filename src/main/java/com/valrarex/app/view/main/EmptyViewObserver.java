/*
 * Listens for adapter data changes in MainActivity and shows or hides the main_bookempty view. The
 * view is made visible when BookUpdateCache.hasUpdates() returns true. If that view is not in the
 * current layout, nothing happens.
 */
package com.valrarex.app.view.main;

import android.database.DataSetObserver;
import android.view.View;

import com.valrarex.app.R;
import com.valrarex.app.service.BookUpdateCache;

class EmptyViewObserver extends DataSetObserver {
	final MainActivity activity;

	EmptyViewObserver(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onChanged() {
		View view = activity.findViewById(R.id.main_bookempty);
		
		if (view != null) {
			if (BookUpdateCache.hasUpdates()) {
				view.setVisibility(View.VISIBLE);
			} else {
				view.setVisibility(View.GONE);
			}
		}
	}
}

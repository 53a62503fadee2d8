package com.valrarex.app.view.offline;

import android.widget.TextView;

/**
 * Section header holder for the offline book's page.
 */
class ItemViewHolder {
	final OfflineBookDetailActivity activity;
	TextView titleView;
	TextView subtitleView;

	/**
	 * Both views stay null until the caller assigns them.
	 */
	ItemViewHolder(OfflineBookDetailActivity activity) {
		this.activity = activity;
	}
}

package com.valrarex.app.view.offline;

import com.valrarex.catalog.Listing;

/**
 * A section of the offline book's page: the listing and how many of its chapters are kept.
 */
class VolumeGroup {
	final OfflineBookDetailActivity activity;
	String title;
	String subtitle;
	int chapterCount;
	Listing listing;

	/**
	 * chapterCount starts at 0; title, subtitle and listing start null.
	 */
	VolumeGroup(OfflineBookDetailActivity activity) {
		this.activity = activity;
	}
}

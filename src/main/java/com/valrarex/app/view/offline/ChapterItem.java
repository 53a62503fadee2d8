package com.valrarex.app.view.offline;

import com.valrarex.app.service.dataobject.offline.OfflineChapter;
import com.valrarex.catalog.Listing;

/**
 * One cell of the offline book's page: the offline chapter at index in listing.
 */
public class ChapterItem {
	final OfflineBookDetailActivity activity;
	public Listing listing;
	public int index;
	/** Whether the catalog's url list names this chapter. */
	public boolean hasReferer;
	public OfflineChapter chapter;

	/**
	 * The caller fills every field; index is a position in listing and starts at 0.
	 */
	public ChapterItem(OfflineBookDetailActivity activity) {
		this.activity = activity;
	}
}

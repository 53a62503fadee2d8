package com.valrarex.app.view.book;

import com.valrarex.catalog.Listing;

/**
 * One chapter row of the book detail: the chapter at index in section.
 */
public class ChapterEntry {
	final BookDetailActivity activity;
	/**
	 * section and index are what startReading gets when the row is tapped.
	 */
	public Listing section;
	public int index;
	public String chapterId;
	/** Whether the catalog's url list names this chapter. */
	public boolean hasReferer;

	public ChapterEntry(BookDetailActivity activity) {
		this.activity = activity;
	}
}

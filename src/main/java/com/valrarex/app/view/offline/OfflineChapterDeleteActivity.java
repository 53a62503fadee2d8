/*
 * Lists the book's chapters from its PB file through DeletableChapterAdapter; a tap flips that
 * row's selected flag and rebinds only its holder. Confirm checks every adapter position, asks
 * OfflineManager to remove each selected chapter by book uri and title, saves the book and
 * refreshes the manager's books when at least one removal returned true, and closes.
 */
package com.valrarex.app.view.offline;

import android.os.Bundle;
import android.view.View;

import com.valrarex.app.R;
import com.valrarex.app.service.OfflineManager;
import com.valrarex.app.service.dataobject.offline.OfflineBook;
import com.valrarex.app.view.BaseActivity;
import com.valrarex.app.view.OZListView;
import com.valrarex.app.view.OnSectionItemClickListener;

/**
 * The downloaded chapters of an offline book (URI extra) by volume: a tap selects or clears one,
 * the confirm control deletes the selected ones and leaves.
 */
public class OfflineChapterDeleteActivity extends BaseActivity implements OnSectionItemClickListener, View.OnClickListener {
	DeletableChapterAdapter adapter;
	private OfflineBook book;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offline_chapter_delete);
		book = OfflineManager.getInstance().getBook(getIntent().getStringExtra("URI"));
		setTitle(book.name);
		OZListView chapterList = (OZListView) findViewById(R.id.chapter_list);
		adapter = new DeletableChapterAdapter(this, this);
		chapterList.setAdapter(adapter);
		chapterList.setOnSectionItemClickListener(this);
		adapter.setBooks(book.loadPBFile());
		findViewById(R.id.offline_delete_confirm).setOnClickListener(this);
	}

	@Override
	public void onItemClick(OZListView listView, View view, int sectionIndex, int positionInSection) {
		DeletableChapterHolder holder = (DeletableChapterHolder) view.getTag();
		holder.chapter.selected = !holder.chapter.selected;
		// Rebinding the one holder shows the new mark without redrawing the list.
		holder.bind();
	}

	/** The confirm control: with nothing selected it only leaves. */
	@Override
	public void onClick(View view) {
		OfflineManager manager = OfflineManager.getInstance();
		boolean deleted = false;
		for (int i = 0; i < adapter.getCount(); i++) {
			DeletableChapter item = (DeletableChapter) adapter.getItem(i);
			if (item.selected) {
				// The or keeps deleted true once any removal succeeds while the loop still tries
				// the rest: false, true, false gives true.
				deleted |= manager.removeChapter(book.bookUri, item.chapter.getTitle());
			}
		}
		if (deleted) {
			book.save();
			manager.refreshBooks();
		}
		finish();
	}
}

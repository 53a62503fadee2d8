/*
 * Shows the book that BookService restores from the DATA extra bytes: its title, a favourite
 * toggle, a control that opens the offline chapter picker, and its chapters grouped by volume.
 * Each resume refreshes the continue button and marks the chapter named by
 * BookService.currentHistory. A tapped row carries a BookTitleBinder tag whose ChapterEntry gives
 * the section and index that LoadingActivity.startReading stores in BookService before the
 * reader's pages load.
 */
package com.valrarex.app.view.book;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valrarex.app.R;
import com.valrarex.app.service.BookService;
import com.valrarex.app.view.BaseActivity;
import com.valrarex.app.view.OZListView;
import com.valrarex.app.view.OnSectionItemClickListener;

/**
 * A book's chapters by volume, with a button that continues where the history left off.
 */
public class BookDetailActivity extends BaseActivity implements OnSectionItemClickListener {
	BookDetailAdapter adapter;
	OZListView chapterList;
	private ContinueReadingButton continueReading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_detail);
		// This must run first, because the title, the favourite button and the volumes below all
		// read the restored book through getCurrentBook.
		BookService.restoreBook(getIntent().getByteArrayExtra("DATA"));
		setTitle(BookService.getCurrentBook().getTitle());
		// No reference is kept because the constructor finds the favorite view and makes itself
		// its click listener.
		new FavoriteButton(this, BookService.getCurrentBook());
		findViewById(R.id.offline_download).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(BookDetailActivity.this, BookOfflineActivity.class));
			}
		});
		chapterList = (OZListView) findViewById(R.id.chapter_list);
		adapter = new BookDetailAdapter(this, this);
		chapterList.setAdapter(adapter);
		chapterList.setOnSectionItemClickListener(this);
		adapter.setVolumes(BookService.getCurrentBook().getChapters());
		continueReading = new ContinueReadingButton(this, getWindow().getDecorView());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The history moves on while the reader is open.
		continueReading.updateLabel();
		adapter.selectChapterByUri(BookService.currentHistory.chapterURI);
	}

	@Override
	public void onItemClick(OZListView listView, View view, int sectionIndex, int positionInSection) {
		ChapterEntry entry = ((BookTitleBinder) view.getTag()).chapterEntry;
		LoadingActivity.startReading(entry.section, entry.index, this);
	}
}

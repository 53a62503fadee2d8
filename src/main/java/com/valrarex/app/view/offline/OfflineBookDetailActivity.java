/*
 * Opens the offline book named by the URI extra, makes its PB file BookService's current book and
 * fills an OZListView from OfflineChapterAdapter. While open it observes the manager's book list
 * and download progress and occupies its chapterListener and chapterFinishListener slots;
 * onDestroy undoes all of it, clearing a slot only while it still points here, so a screen opened
 * later keeps its own. Chapter events redraw the whole list, except percent progress, which
 * updates just the cell for that page uri.
 */
package com.valrarex.app.view.offline;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valrarex.app.R;
import com.valrarex.app.loader.DownloadError;
import com.valrarex.app.loader.PageCallback;
import com.valrarex.app.loader.ProgressListener;
import com.valrarex.app.service.BookService;
import com.valrarex.app.service.OfflineManager;
import com.valrarex.app.service.dataobject.offline.OfflineBook;
import com.valrarex.app.service.dataobject.offline.OfflineChapter;
import com.valrarex.app.service.dataobject.offline.OfflineState;
import com.valrarex.app.view.BaseActivity;
import com.valrarex.app.view.OZListView;
import com.valrarex.app.view.OnSectionItemClickListener;

/**
 * A book kept offline (URI extra): its chapters by volume as cells that show their download, the
 * download speed in the title, a control that removes the book and one that opens the chapter
 * deletion. A tap on a cell pauses its download, or queues a paused or failed chapter again.
 */
public class OfflineBookDetailActivity extends BaseActivity implements OnSectionItemClickListener, View.OnClickListener,
		ProgressListener<OfflineChapter>, PageCallback<OfflineChapter> {
	static String pauseFormat;
	static String errorFormat;
	OfflineChapterAdapter chapterAdapter;
	View headerView;
	ActionBar titleBar;
	String baseTitle;
	private OfflineBook book;
	private ContinueReadingListener continueReading;
	private final BookListObserver bookListObserver = new BookListObserver(this);
	private final DownloadSpeedObserver speedObserver = new DownloadSpeedObserver(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offline_book_detail);
		// Static, so every class in the package sees the same formats; they are read again on each
		// creation.
		pauseFormat = getString(R.string.offline_chapter_paused);
		errorFormat = getString(R.string.offline_chapter_error);
		OfflineManager manager = OfflineManager.getInstance();
		book = manager.getBook(getIntent().getStringExtra("URI"));
		// The book is loaded before its PB file and name are read.
		book.load();
		BookService.setBook(book.loadPBFile());
		baseTitle = book.name;
		titleBar = getActionBar();
		titleBar.setTitle(baseTitle);
		headerView = findViewById(R.id.offline_book_header);
		findViewById(R.id.offline_remove_book).setOnClickListener(this);
		findViewById(R.id.offline_delete_chapters).setOnClickListener(this);
		OZListView chapterList = (OZListView) findViewById(R.id.chapter_list);
		chapterAdapter = new OfflineChapterAdapter(this, this, book);
		chapterList.setAdapter(chapterAdapter);
		chapterList.setOnSectionItemClickListener(this);
		// Run once before registering so the page shows the current list straight away rather than
		// at the first change.
		bookListObserver.onChanged();
		manager.booksObservable.registerObserver(bookListObserver);
		manager.progressObservable.registerObserver(speedObserver);
		// Each slot holds one listener, so this replaces whatever screen held it before.
		manager.chapterListener = this;
		manager.chapterFinishListener = this;
		continueReading = new ContinueReadingListener(this, headerView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The history moves on while the reader is open.
		continueReading.updateContinueText();
	}

	@Override
	public void onItemClick(OZListView listView, View view, int sectionIndex, int positionInSection) {
		OfflineChapter chapter = ((DownloadItemView) view.getTag()).item.chapter;
		// Paused or failed chapters are queued again, finished ones are left alone, and any other
		// state is paused; the whole list is then redrawn to show the new state.
		if (chapter.getState() == OfflineState.PAUSE || chapter.getState() == OfflineState.ERROR) {
			OfflineManager.getInstance().enqueueChapter(chapter);
		} else if (chapter.getState() != OfflineState.FINISH) {
			OfflineManager.getInstance().pauseChapter(chapter);
		}
		chapterAdapter.notifyDataSetChanged();
	}

	/** The remove control, or the one that opens the chapter deletion. */
	@Override
	public void onClick(View view) {
		// Only two views have this listener, so anything but the delete control means remove; the
		// screen then closes since its book is gone.
		if (view.getId() == R.id.offline_delete_chapters) {
			startActivity(new Intent(this, OfflineChapterDeleteActivity.class).putExtra("URI", book.bookUri));
			return;
		}
		OfflineManager.getInstance().removeBook(book.bookUri);
		finish();
	}

	/** A chapter started. */
	@Override
	public void onProgress(OfflineChapter chapter, int progress) {
		chapterAdapter.notifyDataSetChanged();
	}

	@Override
	public void onProgressChanged(OfflineChapter chapter, int percent) {
		// Null when no cell is registered for that page uri, and then there is nothing to update.
		DownloadItemView cell = DownloadItemView.findByPageUri(chapter.pageUri);
		if (cell != null) {
			cell.updateProgress();
		}
	}

	@Override
	public void onSuccess(OfflineChapter chapter) {
		chapterAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onError(OfflineChapter chapter, DownloadError error) {
		chapterAdapter.notifyDataSetChanged();
		return false;
	}

	@Override
	protected void onDestroy() {
		OfflineManager manager = OfflineManager.getInstance();
		manager.booksObservable.unregisterObserver(bookListObserver);
		manager.progressObservable.unregisterObserver(speedObserver);
		if (manager.chapterListener == this) {
			manager.chapterListener = null;
		}
		if (manager.chapterFinishListener == this) {
			manager.chapterFinishListener = null;
		}
		// Cells registered under this activity are dropped before it goes.
		DownloadItemView.unregisterAll(this);
		super.onDestroy();
	}
}

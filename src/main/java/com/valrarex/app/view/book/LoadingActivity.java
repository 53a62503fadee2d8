package com.valrarex.app.view.book;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;

import com.valrarex.app.R;
import com.valrarex.app.loader.ProtobufLoader;
import com.valrarex.app.service.BookService;
import com.valrarex.app.view.BaseActivity;
import com.valrarex.catalog.BookMeta;
import com.valrarex.catalog.Library;
import com.valrarex.catalog.Listing;

/**
 * Downloads what a screen needs before it opens: a book before its detail, or a chapter's page
 * list and first pages before the reader. With a PAGE_URI extra the book is opened straight at
 * the chapter whose href it names.
 */
public class LoadingActivity extends BaseActivity {
	ProgressBar progressBar;
	Intent nextIntent;
	PageLoader pageLoader;
	ProtobufLoader<Library> chapterTask;
	private ProtobufLoader<BookMeta> bookTask;

	/**
	 * Opens the book's detail.
	 */
	public static void start(String uri, Context context) {
		Intent intent = new Intent(context, LoadingActivity.class);
		intent.putExtra("URI", uri);
		context.startActivity(intent);
	}

	/**
	 * Same as start(uri, context).
	 */
	public static void openBook(String uri, Context context) {
		start(uri, context);
	}

	/**
	 * Same as start(uri, context).
	 */
	public static void openBookDetail(String uri, Context context) {
		start(uri, context);
	}

	/**
	 * Reads chapter chapterIndex of the volume of the current book.
	 */
	public static void startReading(Listing volume, int chapterIndex, Context context) {
		// The chapter to load goes through BookService, not the intent.
		BookService.setVolume(volume);
		BookService.setChapterIndex(chapterIndex);
		context.startActivity(new Intent(context, LoadingActivity.class));
	}

	/**
	 * Reads downloaded chapter chapterIndex of the volume of the current book, its pages from disk.
	 */
	public static void start(Listing volume, int chapterIndex, Library chapter, Context context) {
		BookService.setVolume(volume);
		BookService.setChapterIndex(chapterIndex);
		BookService.setChapter(chapter);
		// Offline reading skips this screen and opens the reader at once.
		context.startActivity(new Intent(context, BookPagesActivity.class).putExtra("OFFLINE", true));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		String uri = getIntent().getStringExtra("URI");
		// No URI means startReading, whose volume and chapter index are already set in
		// BookService.
		if (uri == null) {
			nextIntent = new Intent(this, BookPagesActivity.class);
			chapterTask = BookService.loadVolume(new ChapterLoadCallback(this));
		} else if (getIntent().hasExtra("PAGE_URI")) {
			// The book is loaded first, and its callback then leads on to the reader.
			nextIntent = new Intent(this, BookPagesActivity.class);
			bookTask = BookService.loadBook(uri, new DeepLinkLoadCallback(this), false);
		} else {
			nextIntent = new Intent(this, BookDetailActivity.class);
			// The detail screen gets the URI as well.
			nextIntent.putExtra("URI", uri);
			bookTask = BookService.loadBook(uri, new BookLoadCallback(this), false);
		}
	}

	@Override
	protected void onDestroy() {
		// Only one of bookTask and chapterTask is ever set, by the branch onCreate took.
		if (bookTask != null) {
			bookTask.cancel();
		}
		if (chapterTask != null) {
			chapterTask.cancel();
		}
		// pageLoader is cancelled only when it has tasks.
		if (pageLoader != null && pageLoader.tasks != null) {
			pageLoader.cancelAll();
		}
		super.onDestroy();
	}
}

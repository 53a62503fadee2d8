/*
 * Lets the user pick chapters of BookService's current book to keep offline. BookOfflineAdapter
 * fills the list from the book, and each row's OfflineChapterHolder tag holds an
 * OfflineChapterItem whose isSelected flag a tap flips before the row is redrawn. The confirm
 * control walks every adapter item and builds an OfflineChapter from each selected one. It hands
 * that list, together with the book, to the OfflineManager instance and then finishes the screen.
 */
package com.valrarex.app.view.book;

import android.os.Bundle;
import android.view.View;

import com.valrarex.app.R;
import com.valrarex.app.service.BookService;
import com.valrarex.app.service.OfflineManager;
import com.valrarex.app.service.dataobject.offline.OfflineChapter;
import com.valrarex.app.view.BaseActivity;
import com.valrarex.app.view.OZListView;
import com.valrarex.app.view.OnSectionItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Chapters of the current book to keep offline: a tap selects or clears one, the confirm control
 * hands the selected ones to the download and leaves.
 */
public class BookOfflineActivity extends BaseActivity implements OnSectionItemClickListener, View.OnClickListener {
	BookOfflineAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_offline);
		setTitle(BookService.getCurrentBook().getTitle());
		OZListView chapterList = (OZListView) findViewById(R.id.chapter_list);
		adapter = new BookOfflineAdapter(this, this);
		chapterList.setAdapter(adapter);
		chapterList.setOnSectionItemClickListener(this);
		adapter.setBook(BookService.getCurrentBook());
		findViewById(R.id.offline_confirm).setOnClickListener(this);
	}

	@Override
	public void onItemClick(OZListView listView, View view, int sectionIndex, int positionInSection) {
		OfflineChapterHolder holder = (OfflineChapterHolder) view.getTag();
		// The flag is stored on the adapter's item, which is what onClick later reads; updateView
		// only redraws this row.
		holder.item.isSelected = !holder.item.isSelected;
		holder.updateView();
	}

	/** The confirm control: with nothing selected it only leaves. */
	@Override
	public void onClick(View view) {
		List<OfflineChapter> chapters = new ArrayList<OfflineChapter>();
		// This asks the adapter for every item, not only the visible rows, so selections scrolled
		// off screen are collected too.
		for (int i = 0; i < adapter.getCount(); i++) {
			OfflineChapterItem item = (OfflineChapterItem) adapter.getItem(i);
			if (item.isSelected) {
				OfflineChapter chapter = new OfflineChapter();
				chapter.name = item.chapter.getChapterId();
				chapter.num = item.chapter.getChapterId();
				chapter.pageUri = item.chapter.getTitle();
				chapter.referer = item.chapter.getHref();
				chapters.add(chapter);
			}
		}
		if (!chapters.isEmpty()) {
			OfflineManager.getInstance().addBook(BookService.getCurrentBook(), chapters);
		}
		finish();
	}
}

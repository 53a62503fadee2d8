/*
 * Shows one of three shelves in a single ListView, picked by mode; ShelfAdapter keeps no list and
 * asks the right manager on every getCount, getItem and getView, so notifyDataSetChanged is all a
 * mode switch or list change needs. FavoriteManager and HistoryManager report changes through
 * onComplete, this activity being their listener, and OfflineManager's book list through
 * offlineObserver, which forwards there. A tap opens a favourite or history entry through
 * LoadingActivity and an offline book in OfflineBookDetailActivity.
 */
package com.valrarex.app.view.readercenter;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.valrarex.app.R;
import com.valrarex.app.service.BookUpdateCache;
import com.valrarex.app.service.Callback;
import com.valrarex.app.service.FavoriteManager;
import com.valrarex.app.service.HistoryManager;
import com.valrarex.app.service.OfflineManager;
import com.valrarex.app.service.dataobject.History;
import com.valrarex.app.service.dataobject.offline.OfflineBook;
import com.valrarex.app.view.BaseActivity;
import com.valrarex.app.view.ItemHolder;
import com.valrarex.app.view.book.LoadingActivity;
import com.valrarex.app.view.offline.AutoOfflineConfirmActivity;
import com.valrarex.app.view.offline.OfflineBookDetailActivity;
import com.valrarex.catalog.Book;

import java.util.ArrayList;
import java.util.List;

/**
 * The reader's own shelf: favourites (marked while they have updates), the reading history and the
 * offline books. MODE 10 opens on the favourites, 20 on the offline books; OTHER_PARAM
 * AUTOOFFLINE_CONFIRM asks about the pending offline downloads.
 */
public class ReaderCenterActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener, Callback {
	/**
	 * Values of the MODE extra; any other value is kept but selects no button and shows the
	 * favourites, which items() falls back to.
	 */
	public static final int FAVORITES = 10, OFFLINE = 20, HISTORY = 30;
	private int mode;
	private final ShelfAdapter adapter = new ShelfAdapter();
	private final DataSetObserver offlineObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			onComplete();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reader_center);
		findViewById(R.id.shelf_favorites).setOnClickListener(this);
		findViewById(R.id.shelf_history).setOnClickListener(this);
		findViewById(R.id.shelf_offline).setOnClickListener(this);
		ListView list = (ListView) findViewById(R.id.shelf_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		// Each manager holds one listener, so the newest reader center replaces the last;
		// onDestroy clears it only while it is still this one.
		FavoriteManager.getInstance().listener = this;
		HistoryManager.getInstance().listener = this;
		OfflineManager.getInstance().booksObservable.registerObserver(offlineObserver);
		show(getIntent().getIntExtra("MODE", FAVORITES));
		if ("AUTOOFFLINE_CONFIRM".equals(getIntent().getStringExtra("OTHER_PARAM"))) {
			AutoOfflineConfirmActivity.start(this);
		}
	}

	private void show(int mode) {
		this.mode = mode;
		findViewById(R.id.shelf_favorites).setSelected(mode == FAVORITES);
		findViewById(R.id.shelf_history).setSelected(mode == HISTORY);
		findViewById(R.id.shelf_offline).setSelected(mode == OFFLINE);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View view) {
		// Only the three shelf buttons use this listener; any view other than history or offline
		// means favourites.
		show(view.getId() == R.id.shelf_history ? HISTORY : view.getId() == R.id.shelf_offline ? OFFLINE : FAVORITES);
	}

	/** A list changed. */
	@Override
	public void onComplete() {
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = adapter.getItem(position);
		if (item instanceof Book) {
			// For a favourite, getAuthor holds the book uri, the same value getView checks for the
			// update mark; the mark is cleared and the list saved before the book opens.
			String uri = ((Book) item).getAuthor();
			BookUpdateCache.unmarkUpdated(uri);
			BookUpdateCache.saveUpdateBookList();
			LoadingActivity.start(uri, this);
		} else if (item instanceof History) {
			LoadingActivity.start(((History) item).bookURI, this);
		} else {
			// Anything that is neither a Book nor a History is an OfflineBook, the one other type
			// items() returns.
			startActivity(new Intent(this, OfflineBookDetailActivity.class).putExtra("URI", ((OfflineBook) item).bookUri));
		}
	}

	@Override
	protected void onDestroy() {
		// Cleared only if still this, so a reader center opened later keeps its registration.
		if (FavoriteManager.getInstance().listener == this) {
			FavoriteManager.getInstance().listener = null;
		}
		if (HistoryManager.getInstance().listener == this) {
			HistoryManager.getInstance().listener = null;
		}
		OfflineManager.getInstance().booksObservable.unregisterObserver(offlineObserver);
		super.onDestroy();
	}

	private class ShelfAdapter extends BaseAdapter {
		/**
		 * Built anew on every call; in offline mode each call looks up every book uri and makes a
		 * new list.
		 */
		private List<?> items() {
			if (mode == HISTORY) {
				return HistoryManager.getInstance().getHistories();
			} else if (mode == OFFLINE) {
				List<OfflineBook> books = new ArrayList<OfflineBook>();
				for (String uri : OfflineManager.getInstance().getBookUris()) {
					books.add(OfflineManager.getInstance().getBook(uri));
				}
				return books;
			}
			return FavoriteManager.getInstance().getFavorites();
		}

		@Override
		public int getCount() {
			return items().size();
		}

		@Override
		public Object getItem(int position) {
			return items().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemHolder holder;
			if (convertView == null) {
				holder = new ItemHolder();
				holder.inflate(getLayoutInflater(), R.layout.listitem_book);
			} else {
				// A recycled row carries its ItemHolder as its tag.
				holder = (ItemHolder) convertView.getTag();
			}
			Object item = getItem(position);
			if (item instanceof Book) {
				Book book = (Book) item;
				holder.setTitle(book.getTitle());
				// Null clears the text a recycled row may still show; only favourites with an
				// update mark get a subtitle.
				holder.subtitleView.setText(BookUpdateCache.isUpdated(book.getAuthor()) ? getString(R.string.shelf_updated) : null);
				holder.loadImage(book.getLanguage(), book.getFilePath());
			} else if (item instanceof History) {
				History history = (History) item;
				holder.setTitle(history.bookName);
				// A history without a chapter name shows no subtitle; otherwise type and name join
				// with a space.
				holder.subtitleView.setText(history.chapterName == null ? null : history.chapterTypeName + " " + history.chapterName);
				holder.loadImage(history.coverURL, history.coverReferer);
			} else {
				OfflineBook book = (OfflineBook) item;
				holder.setTitle(book.name);
				holder.subtitleView.setText(null);
				holder.loadImage(book.coverURL, book.coverReferer);
			}
			return holder.rootView;
		}
	}
}

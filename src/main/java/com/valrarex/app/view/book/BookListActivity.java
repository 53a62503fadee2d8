package com.valrarex.app.view.book;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valrarex.app.R;
import com.valrarex.app.view.BaseActivity;

/**
 * A paged list of books under a title; PATH is the data server path that the page number ends.
 */
public class BookListActivity extends BaseActivity {
	public static void start(Context context, String title, String path) {
		context.startActivity(new Intent(context, BookListActivity.class).putExtra("TITLE", title).putExtra("PATH", path));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_list);
		setTitle(getIntent().getStringExtra("TITLE"));
		// Only on a fresh start. After recreation the fragment manager restores the list fragment,
		// and adding here would stack a second one.
		if (savedInstanceState == null) {
			BookFileListFragment list = new BookFileListFragment();
			// The path is handed over before the fragment is added.
			list.loadPath(getIntent().getStringExtra("PATH"));
			getFragmentManager().beginTransaction().add(R.id.book_list, list).commit();
		}
	}
}

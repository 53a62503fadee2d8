package com.valrarex.app.view.main;

import android.content.Context;
import android.content.Intent;

import com.valrarex.app.view.book.BookListActivity;

/**
 * The books of a tag or zone (a TAG: or ZONE: uri).
 */
public class CategoryBookListActivity extends BookListActivity {
	/**
	 * The uri goes in as is, without encoding; PATH ends at "page=" so a page number can follow.
	 */
	public static void startWithTitle(Context context, String title, String uri) {
		context.startActivity(new Intent(context, CategoryBookListActivity.class).putExtra("TITLE", title)
				.putExtra("PATH", "ws/ds/tagItems?uri=" + uri + "&page="));
	}
}

/*
 * Holds one channel row: the title text with color tags parsed, an image, and a "more" view whose
 * click opens that channel's book list. bind(View) attaches the click listener once per inflated
 * row. bind(Book) runs again each time the row is reused, so a click always uses the Book bound
 * most recently.
 */
package com.valrarex.app.view.main;

import android.view.View;

import com.valrarex.app.R;
import com.valrarex.app.util.ViewUtil;
import com.valrarex.app.view.ItemHolder;
import com.valrarex.app.view.book.BookListActivity;
import com.valrarex.catalog.Book;

class ChannelItemHolder extends ItemHolder implements View.OnClickListener {
	final ChannelListFragment outer;
	public Book book;
	public View moreView;
	
	ChannelItemHolder(ChannelListFragment fragment) {
		super();
		outer = fragment;
	}
	
	@Override
	public void bind(View rootView) {
        super.bind(rootView);
        moreView = rootView.findViewById(R.id.channellist_more);
        moreView.setOnClickListener(this);
	}
	
	public void bind(Book book) {
		this.book = book;
		titleView.setText(ViewUtil.parseColorTags(book.getTitle()));
		this.loadImage(book.getLanguage(), book.getFilePath());
	}

	@Override
	public void onClick(View v) {
		String title = outer.getString(R.string.channels_book) + ":" + book.getTitle();
		// The channel's getAuthor() value is passed as the uri parameter, and the address ends
		// with an empty page value.
		BookListActivity.start(outer.getActivity(), title, "ws/ds/channelItems?uri" + "=" + book.getAuthor() + "&page" + "=");
	}
}

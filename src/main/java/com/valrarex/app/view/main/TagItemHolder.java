/*
 * Binds a Book to a tag row: the title goes through BookService.localizeUnknownTag and the
 * publisher fills the subtitle. The image load falls back to a fixed image address when
 * getLanguage() is null. The book field is read later by TagListFragment's click handler.
 */
package com.valrarex.app.view.main;

import com.valrarex.app.service.BookService;
import com.valrarex.app.view.ItemHolder;
import com.valrarex.catalog.Book;

class TagItemHolder extends ItemHolder {
	final TagListFragment outer;
	public Book book;
	
	TagItemHolder(TagListFragment fragment) {
		super();
		outer = fragment;
	}
	
	public void bind(Book book) {
		this.book = book;
		titleView.setText(BookService.localizeUnknownTag(book.getTitle()));
		subtitleView.setText(book.getPublisher());
		loadImage(book.getLanguage() == null ? "http://www.imanhua.com/Cover/2012-04/yjdwb.jpg" : book.getLanguage(), book.getFilePath());
	}
}

/*
 * Binds a Book to a search-result row: status from the title and cover URL, the publisher as plain
 * subtitle text, and the image. The book field is read later by the fragment's click handler.
 */
package com.valrarex.app.view.main;

import com.valrarex.app.view.StatusItemHolder;
import com.valrarex.catalog.Book;

class SearchResultHolder extends StatusItemHolder {
	public Book book;
	final SearchResultFragment outer;
	
	SearchResultHolder(SearchResultFragment fragment) {
		outer = fragment;
	}
	
	public void bind(Book book) {
		this.book = book;
		
		this.setStatus(book.getTitle(), book.getCoverUrl());
		this.subtitleView.setText(book.getPublisher());
		this.loadImage(book.getLanguage(), book.getFilePath());
	}
}

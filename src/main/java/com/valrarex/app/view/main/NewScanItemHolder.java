/*
 * Binds a Book to a new-scan row: it sets the status from the title and cover URL, fills the
 * subtitle with the publisher after parsing color tags, and loads the image. The book field is
 * read later by NewScanFragment's click handler.
 */
package com.valrarex.app.view.main;

import com.valrarex.app.util.ViewUtil;
import com.valrarex.app.view.ItemHolder;
import com.valrarex.catalog.Book;

class NewScanItemHolder extends ItemHolder {
	final NewScanFragment outer;
    public Book book;

    NewScanItemHolder(NewScanFragment fragment)
    {
        super();
        outer = fragment;
    }

    public void bind(Book book)
    {
        this.book = book;
        this.setStatus(book.getTitle(), book.getCoverUrl());
        subtitleView.setText(ViewUtil.parseColorTags(book.getPublisher()));
        loadImage(book.getLanguage(), book.getFilePath());
    }
}

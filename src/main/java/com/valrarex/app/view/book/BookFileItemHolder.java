/*
 * A row holder that keeps the Book it shows, so click handling can read it back later. It fills
 * the status view's title, cover, subtitle and image from that Book.
 */
package com.valrarex.app.view.book;

import com.valrarex.app.view.StatusItemHolder;
import com.valrarex.catalog.Book;

/**
 * 显示一个列表项
 */
class BookFileItemHolder extends StatusItemHolder {
    Book item;
    final BookFileListFragment owner;

    BookFileItemHolder(BookFileListFragment owner) {
        super();
        this.owner = owner;
    }

    /**
     * The book is stored first; BookFileListFragment.onItemClick reads it back from here to open
     * it.
     */
    public void bindItem(Book item) {
        this.item = item;
        // 设置基本数据
        setStatus(item.getTitle(), item.getCoverUrl());
        subtitleView.setText(item.getPublisher());
        loadImage(item.getLanguage(), item.getFilePath());
    }
}

/*
 * Removes an offline book's stored data on a separate thread, started by
 * OfflineManager.removeBook.
 */
package com.valrarex.app.service;

import com.valrarex.app.service.dataobject.offline.OfflineBook;

class DeleteBookThread extends Thread {

    final OfflineManager owner;

    private OfflineBook book;

    public DeleteBookThread(OfflineManager owner, OfflineBook book) {
        this.owner = owner;

        this.book = book;
    }

    public void run() {
        this.book.del();

        // A favorite keeps its update cache entry; only non-favorite books lose it.
        if (!FavoriteManager.getInstance().isFavorite(book.bookUri)) {
            BookUpdateCache.deleteBook(book.bookUri);
        }
    }
}

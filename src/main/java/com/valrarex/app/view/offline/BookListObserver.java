/*
 * Whenever the observed data set reports a change, this refreshes the offline book screen's
 * chapter adapter with the chapters of BookService's current book.
 */
package com.valrarex.app.view.offline;

import android.database.DataSetObserver;

import com.valrarex.app.service.BookService;

class BookListObserver extends DataSetObserver {
    final OfflineBookDetailActivity activity;

    BookListObserver(OfflineBookDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged() {
        activity.chapterAdapter.setBooks(BookService.getCurrentBook().getChapters());
    }
}

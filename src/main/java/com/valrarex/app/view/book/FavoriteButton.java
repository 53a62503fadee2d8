package com.valrarex.app.view.book;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.valrarex.app.R;
import com.valrarex.app.service.BookUpdateCache;
import com.valrarex.app.service.FavoriteManager;
import com.valrarex.catalog.Book;
import com.valrarex.catalog.BookMeta;

/**
 * Adds the shown book to the favourites or removes it; the label tells which a tap does.
 */
class FavoriteButton implements View.OnClickListener {
    final BookMeta book;
    TextView titleView;

    public FavoriteButton(Activity activity, BookMeta book) {
        this.book = book;
        titleView = (TextView) activity.findViewById(R.id.favorite);
        titleView.setOnClickListener(this);
        updateLabel();
    }

    public void updateLabel() {
        // getAuthor() is the key that the favourites and the update cache use for this book.
        boolean favorite = FavoriteManager.getInstance().isFavorite(book.getAuthor());
        titleView.setText(favorite ? R.string.favorite_remove : R.string.favorite_add);
    }

    @Override
    public void onClick(View view) {
        FavoriteManager favorites = FavoriteManager.getInstance();
        String uri = book.getAuthor();
        if (favorites.isFavorite(uri)) {
            favorites.removeFavorite(uri);
            // Removing also drops the cached copy and update mark, and saves the update list.
            BookUpdateCache.deleteBook(uri);
            BookUpdateCache.unmarkUpdated(uri);
            BookUpdateCache.saveUpdateBookList();
        } else {
            // The fields the reader center and the update check read, as list rows carry them.
            Book favorite = new Book();
            favorite.setTitle(book.getTitle());
            favorite.setAuthor(uri);
            favorite.setLanguage(book.getPublisher());
            favorite.setFilePath(book.getSeries());
            favorites.addFavorite(favorite);
            // The copy the update check compares with, so the book is not reported at once.
            BookUpdateCache.saveBook(book);
        }
        // Saved on both paths. The label then names the opposite action.
        favorites.saveFavorites();
        updateLabel();
    }
}

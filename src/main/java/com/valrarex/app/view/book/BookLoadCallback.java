/*
 * Turns a finished book-metadata download into the next screen. A non-null book is stored in
 * BookService, serialized into the next intent's "DATA" extra, and the loading activity hands over
 * to that intent and finishes. A null book is sent to onError as FILE_NOT_FOUND, which shows a
 * message in the label1 view chosen by error kind.
 */
package com.valrarex.app.view.book;

import android.widget.TextView;

import com.valrarex.app.R;
import com.valrarex.app.loader.DownloadError;
import com.valrarex.app.loader.PageCallback;
import com.valrarex.app.service.BookService;
import com.valrarex.catalog.BookMeta;

/**
 * Book info download callback - book view construction
 */
class BookLoadCallback implements PageCallback<BookMeta> {
    final LoadingActivity activity;

    BookLoadCallback(LoadingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(BookMeta book) {
        // The bar is filled before the null check, so it reads full even when the result turns out
        // to be missing.
        activity.progressBar.setProgress(activity.progressBar.getMax());
        if (book != null) {
            BookService.setBook(book);
            activity.nextIntent.putExtra("DATA", BookService.saveBook());
            activity.startActivity(activity.nextIntent);
            activity.finish();
        } else {
            // A null result is reported as FILE_NOT_FOUND.
            onError(book, DownloadError.FILE_NOT_FOUND);
        }
    }

    @Override
    public boolean onError(final BookMeta book, DownloadError error) {
        final TextView tv = (TextView) activity.findViewById(R.id.label1);
        switch (error) {
            case NETWORK_FAIL:
                tv.setText(R.string.nlt_notcnt);
                break;
            case SERVER_ERROR:
                tv.setText(R.string.nlt_sererr);
                break;
            case FILE_NOT_FOUND:
                tv.setText(R.string.bvf_notfnd);
                break;
            // Any other error kind shows the same text as NETWORK_FAIL.
            default:
                tv.setText(R.string.nlt_notcnt);
                break;
        }
        tv.setVisibility(TextView.VISIBLE);
        return true;
    }
}

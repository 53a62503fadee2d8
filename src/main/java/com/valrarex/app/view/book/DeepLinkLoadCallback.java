/*
 * Handles a book load that was opened through a link that may name one page. After storing the
 * book, it reads the "PAGE_URI" extra. When the extra is set, the volume tree is searched for a
 * chapter whose href matches it, and volume loading starts through ChapterLoadCallback. When the
 * extra is absent, the book's detail screen opens instead. An OTHER error gets its own message,
 * and every other error uses the parent class's messages.
 */
package com.valrarex.app.view.book;

import android.content.Intent;
import android.widget.TextView;

import com.valrarex.app.R;
import com.valrarex.app.loader.DownloadError;
import com.valrarex.app.service.BookService;
import com.valrarex.catalog.BookMeta;
import com.valrarex.catalog.Catalog;
import com.valrarex.catalog.Chapter;
import com.valrarex.catalog.Listing;

import java.util.List;

class DeepLinkLoadCallback extends BookLoadCallback {
    public DeepLinkLoadCallback(LoadingActivity activity) {
        super(activity);
    }

    @Override
    public void onSuccess(BookMeta book) {
        // The bar is set to 50 rather than full because chapter and page loading still follow.
        activity.progressBar.setProgress(50);
        if (book != null) {
            BookService.setBook(book);
            String pageUri = activity.getIntent().getStringExtra("PAGE_URI");
            // An empty string is treated the same as a missing extra.
            if (pageUri != null && pageUri.length() > 0) {
                boolean found = false;
                // The search runs catalog, then section, then entry, and the first match wins. The
                // found flag breaks out of each of the three loops in turn.
                for (Catalog v :  book.getChapters()) {
                    for (Listing c :  v.getSections()) {
                        List<Chapter> chapters = c.getEntries();
                        for (int i = 0; i < chapters.size(); i++) {
                            Chapter p = chapters.get(i);
                            if (p.getHref().equals(pageUri)) {
                                // The section that holds the match becomes the volume, and i is
                                // the match's position within that section's entries.
                                BookService.setVolume(c);
                                BookService.setChapterIndex(i);
                                found = true;
                                break;
                            }
                        }
                        if (found) {
                            break;
                        }
                    }
                    if (found) {
                        break;
                    }
                }
                if (found) {
                    // The task is kept on the activity. ChapterLoadCallback then continues into
                    // page loading.
                    activity.chapterTask = BookService.loadVolume(new ChapterLoadCallback(activity));
                } else {
                    onError(book, DownloadError.FILE_NOT_FOUND);
                }

            } else {
                //跳转到book主页
                Intent intent = new Intent(activity, BookDetailActivity.class);
                // The detail screen gets the book's getAuthor() value under "URI" and the
                // serialized book under "DATA".
                intent.putExtra("URI", book.getAuthor());
                intent.putExtra("DATA", BookService.saveBook());
                activity.startActivity(intent);
            }
        } else {
            onError(book, DownloadError.FILE_NOT_FOUND);
        }
    }

    @Override
    public boolean onError(BookMeta book, DownloadError error) {
        switch (error) {
            case OTHER:
                TextView tv = (TextView) activity.findViewById(R.id.label1);

                tv.setText(R.string.bvf_defaulterr);
                tv.setVisibility(TextView.VISIBLE);
                return true;
            default:
                // Every error kind other than OTHER gets the parent's text and its true result.
                return super.onError(book, error);
        }
    }
}

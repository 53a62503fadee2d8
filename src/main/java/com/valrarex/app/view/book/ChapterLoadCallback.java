/*
 * Receives the chapter (Library) download and starts the page stage of loading. A non-null chapter
 * is stored in BookService, the bar is set to 100, and a fresh PageLoader is created and handed
 * the page downloads from BookService.loadPages. A null chapter, or any reported error, puts a
 * message in label1 chosen by error kind.
 */
package com.valrarex.app.view.book;

import android.widget.TextView;

import com.valrarex.app.R;
import com.valrarex.app.loader.DownloadError;
import com.valrarex.app.loader.PageCallback;
import com.valrarex.app.service.BookService;
import com.valrarex.catalog.Library;

/**
 * Chapter info download callback - Construction of volume page
 */
class ChapterLoadCallback implements PageCallback<Library> {
    final LoadingActivity activity;

    /**
     * Instantiates a new chapter load callback.
     *
     * @param activity the activity
     */
    ChapterLoadCallback(LoadingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Library chapter) {
        if (chapter != null) {
            BookService.setChapter(chapter);
            // 100 is the base value that PageLoader.updateProgress counts up from.
            activity.progressBar.setProgress(100);
            activity.pageLoader = new PageLoader(activity);
            // The same PageLoader is passed twice because it implements both PageCallback<String>
            // and ProgressListener<String>. The returned array is kept in tasks, which
            // checkCompletion compares counts against and cancelAll walks.
            activity.pageLoader.tasks = BookService.loadPages(activity.pageLoader,
                    activity.pageLoader);
        } else {
            onError(chapter, DownloadError.FILE_NOT_FOUND);
        }
    }

    @Override
    public boolean onError(Library chapter, DownloadError error) {
        final TextView tv = (TextView) activity.findViewById(R.id.label1);

        switch (error) {
            case NETWORK_FAIL:
                tv.setText(R.string.cpt_notcnt);
                break;
            case SERVER_ERROR:
                tv.setText(R.string.nlt_sererr);
                break;
            case DISK_FULL:
                tv.setText(R.string.nlt_nostorage);
                break;
            case FILE_NOT_FOUND:
            // FILE_MISSING shares the not-found text with FILE_NOT_FOUND.
            case FILE_MISSING:
                tv.setText(R.string.bvf_notfnd);
                break;
            default:
                tv.setText(R.string.cpt_notcnt);
                break;
        }
        tv.setVisibility(TextView.VISIBLE);
        // Returns false, where the book callbacks return true.
        return false;
    }
}

/*
 * Tracks the whole set of page downloads while the loading screen is up. Download sizes reported
 * through onProgress and bytes written through onProgressChanged are summed into the progress bar.
 * Each page that downloads successfully is passed to an ImageLoader whose listener is a
 * PageCompleteCallback; that callback counts the page and calls checkCompletion. Server and
 * not-found errors count as failures. The loader then moves on once every page has either
 * succeeded or failed, provided at least one succeeded. If every page failed, it shows an error
 * and reports the chapter.
 */
package com.valrarex.app.view.book;

import android.widget.TextView;

import com.valrarex.app.R;
import com.valrarex.app.loader.DownloadError;
import com.valrarex.app.loader.FileLoader;
import com.valrarex.app.loader.ImageLoader;
import com.valrarex.app.loader.PageCallback;
import com.valrarex.app.loader.ProgressListener;
import com.valrarex.app.service.BookService;
import com.valrarex.app.util.SettingUtil;

/**
 * Single-page download callback
 */
public class PageLoader implements PageCallback<String>,
        ProgressListener<String> {
    final LoadingActivity activity;
    private PageCompleteCallback callback;
    /**
     * Assigned by ChapterLoadCallback after construction. It stays null until then, and cancelAll
     * and checkCompletion both dereference it.
     */
    public FileLoader[] tasks;
    /**
     * Incremented by PageCompleteCallback while holding that callback's own monitor.
     */
    public int completedCount;
    public int failedCount;
    /**
     * Sum of the file sizes from every onProgress call, across all pages.
     */
    private int totalBytes;
    private int doneBytes;

    /**
     * Initializes the new instance of the {@link PageLoader} class.
     *
     * @param activity the activity
     */
    public PageLoader(LoadingActivity activity) {
        this.activity = activity;
        totalBytes = 0;
        doneBytes = 0;
        completedCount = 0;
        failedCount = 0;
        tasks = null;
        callback = new PageCompleteCallback(activity, this);
    }

    /**
     * Update the progress bar.
     */
    public void updateProgress() {
        if (totalBytes == 0) {
            // A total of zero means no size has been reported yet. This branch avoids dividing by
            // zero.
            activity.progressBar.setProgress(100);
        } else {
            // Download share plus a per-page bonus on top of the base of 100. For example, 500 of
            // 1000 bytes with 2 pages complete gives 100 + 150 + 100 = 350. The 3L forces long
            // arithmetic so that doneBytes times 300 cannot overflow int.
            activity.progressBar.setProgress(100 + (int) (doneBytes * 3L * 100 / totalBytes) + (completedCount * 50));
        }
    }

    /**
     * Cancel all tasks.
     */
    public void cancelAll() {
        for (FileLoader task : tasks) {
            task.cancel();
        }
    }

    /**
     * Switch to read by priority determination.
     */
    final void checkCompletion() {
        // Every task must be accounted for, and at least one must have succeeded. For example, 3
        // completed and 2 failed out of 5 moves on to nextIntent.
        if (completedCount > 0 && completedCount + failedCount == tasks.length) {
            activity.startActivity(activity.nextIntent);
            activity.finish();
        } else if (failedCount == tasks.length) {
            TextView tv = (TextView) activity.findViewById(R.id.label1);
            tv.setText(R.string.cpt_failed);
            // The book's getAuthor() value and the chapter's getLocale() value are what get
            // reported.
            BookService.reportPageNotFound(
                    BookService.getCurrentBook().getAuthor(),
                    BookService.getCurrentChapter().getLocale());
            tv.setVisibility(TextView.VISIBLE);
            tv.setClickable(false);
        }
    }

    /**
     * Page download completion
     */
    @Override
    public void onSuccess(String url) {
        ImageLoader loader = new ImageLoader(url);

        loader.nightMode = SettingUtil.dayMode;
        // Completion of the image stage goes to PageCompleteCallback, which does the counting.
        // This method itself does not count.
        loader.listener = callback;
        loader.referer = null;
        loader.useCache = true;
        loader.imageView = null;
        loader.restart();
    }

    @Override
    public void onProgress(String url, int fileSizeInByes) {
        totalBytes += fileSizeInByes;
    }

    @Override
    public void onProgressChanged(String url, int writticenBytes) {
        doneBytes += writticenBytes;
        updateProgress();
    }

    @Override
    public boolean onError(String url, DownloadError error) {
        final TextView tv = (TextView) activity.findViewById(R.id.label1);

        // Only SERVER_ERROR and FILE_NOT_FOUND count toward failedCount. Disk-full and other
        // errors show a message but never reach checkCompletion.
        switch (error) {
            case DISK_FULL:
                tv.setText(R.string.nlt_nostorage);
                tv.setVisibility(TextView.VISIBLE);
                break;
            case SERVER_ERROR:
            case FILE_NOT_FOUND:
                failedCount++;
                checkCompletion();
                break;
            default:
                tv.setText(R.string.cpt_notcnt);
                tv.setVisibility(TextView.VISIBLE);
                break;
        }
        return true;
    }

}

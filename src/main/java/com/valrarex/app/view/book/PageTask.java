/*
 * Runs the download of one page, identified by index, for a PageTaskManager. The task moves
 * through the INLINE, STARTED, FINISH and ERROR states. start submits a FileLoader for the current
 * chapter's page to the manager's shared executor, but only when the network and the reading
 * position allow it. Success or error marks the state and has the manager start the next INLINE
 * task, so downloads chain one after another. Results and byte progress go on to the manager's
 * listeners. State changes happen under the manager.tasks monitor.
 */
package com.valrarex.app.view.book;

import com.valrarex.app.loader.DownloadError;
import com.valrarex.app.loader.FileLoader;
import com.valrarex.app.loader.PageCallback;
import com.valrarex.app.loader.ProgressListener;
import com.valrarex.app.background.NetworkChangeReceiver;
import com.valrarex.app.service.BookService;
import com.valrarex.app.util.SettingUtil;
import com.valrarex.catalog.PageEntry;

/**
 * The single-page task class
 */
class PageTask implements PageCallback<String>,
        ProgressListener<String> {
    final PageTaskManager manager;
    private FileLoader download;
    /**
     * Bytes received since the last size report. It is -1 after cancel and 100 after a finish.
     */
    private int progress;
    /**
     * Size from onProgress. It is -1 after cancel, which getProgressFraction treats as zero
     * progress, and 100 after a finish.
     */
    private int totalSize;
    /**
     * Page position in the current chapter. It stays -1 until the manager assigns it.
     */
    public int index;
    public PageState state;

    /**
     * Initializes the new instance of the {@link PageTask}
     * class.
     *
     * @param manager the manager
     */
    PageTask(PageTaskManager manager) {
        this.manager = manager;
        index = -1;
        state = PageState.INLINE;
        download = null;
        totalSize = 0;
    }

    /**
     * Start task
     */
    public void start() {
        // A STARTED task is never submitted a second time.
        if (state == PageState.STARTED) {
            return;
        }
        // Starts when currentIndex is out of range, when on wifi, or when on mobile and the page
        // is 0 to 2 ahead of currentIndex. For example, with currentIndex 4 on mobile only, pages
        // 4 to 6 start and page 7 stays INLINE.
        if (manager.currentIndex < 0
                || manager.currentIndex > manager.tasks.size() - 1
                || NetworkChangeReceiver.wifiConnected
                || (NetworkChangeReceiver.mobileConnected
                && index - manager.currentIndex >= 0
                && index - manager.currentIndex <= 2)) {
            // Clears any earlier download and resets the state to INLINE before the new
            // submission.
            cancel();
            synchronized (manager.tasks) {
                state = PageState.STARTED;
                PageEntry page = BookService.getCurrentChapter()
                        .getBooks().get(index);
                download = new FileLoader(page.getTitle(), index);
                download.referer = SettingUtil.getReferer(
                        page.getTitle(), page.getAuthor());
                download.useCache = true;
                download.listener = this;
                download.progressListener = this;
                // The executor is static, so its thread limit is shared by every manager.
                PageTaskManager.executor.execute(download);
            }
        }
    }

    /**
     * Download complete, the next task remains
     */
    @Override
    public void onSuccess(String data) {
        synchronized (manager.tasks) {
            state = PageState.FINISH;
            progress = 100;
            totalSize = 100;
            download = null;
            // Runs while tasks is already held. This is allowed because Java monitors are
            // reentrant and startInlineTask locks the same list.
            manager.startInlineTask();
        }
        if (manager.progressListener != null) {
            manager.listener.onSuccess(data);
        }
    }

    @Override
    public void onProgress(String data, int totalSize) {
        this.totalSize = totalSize;
        // A new size report restarts the byte count for this download.
        progress = 0;
        if (manager.progressListener != null) {
            manager.progressListener.onProgress(data,
                    totalSize);
        }
    }

    @Override
    public boolean onError(String data, DownloadError error) {
        synchronized (manager.tasks) {
            state = PageState.ERROR;
            download = null;
            manager.startInlineTask();
        }
        if (manager.progressListener != null) {
            manager.listener.onError(data, error);
        }
        return true;
    }

    /**
     * Cancel download task
     */
    public void cancel() {
        synchronized (manager.tasks) {
            if (download != null) {
                download.cancel();
                PageTaskManager.executor.remove(download);
            }
            download = null;
            // -1 makes getProgressFraction return 0 if the task is started again.
            totalSize = -1;
            progress = -1;
            state = PageState.INLINE;
        }
    }

    /**
     * Adds the received bytes and forwards them to the manager's progress listener
     */
    @Override
    public void onProgressChanged(String data, int receivedBytes) {
        progress += receivedBytes;
        if (manager.progressListener != null) {
            manager.progressListener.onProgressChanged(
                    data, receivedBytes);
        }
    }

    /**
     * Get the download progress
     *
     * @return download progress
     */
    public float getProgressFraction() {
        switch (state) {
            case STARTED:
                // For example, 300 of 1200 bytes gives 0.25. Any state other than STARTED gives
                // -1.
                return totalSize == -1 ? 0 : (float) progress / totalSize;
            default:
                return -1;
        }
    }
}

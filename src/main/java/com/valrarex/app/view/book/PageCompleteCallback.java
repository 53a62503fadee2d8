package com.valrarex.app.view.book;

import android.widget.TextView;

import com.valrarex.app.R;
import com.valrarex.app.loader.DownloadError;
import com.valrarex.app.loader.PageCallback;

/**
 * Page download callback - Scroll bar setting
 */
class PageCompleteCallback implements PageCallback<String> {
    final LoadingActivity activity;
    private PageLoader loader;

    /**
     * Initializes the new instance of the {@link PageCompleteCallback} class.
     *
     * @param activity the activity
     * @param loader   the page loader
     */
    public PageCompleteCallback(LoadingActivity activity, PageLoader loader) {
        this.activity = activity;
        this.loader = loader;
    }

    @Override
    public void onSuccess(String data) {
        // Several pages can finish at once, so the count, progress and completion check run under
        // one lock.
        synchronized (this) {
            loader.completedCount++;
            loader.updateProgress();
            loader.checkCompletion();
        }
    }

    @Override
    public boolean onError(String data, DownloadError error) {
        final TextView tv = (TextView) activity.findViewById(R.id.label1);

        // Any page error shows the same message, whatever its cause.
        tv.setText(R.string.cpt_err);
        tv.setVisibility(TextView.VISIBLE);
        // Always reports the error as handled.
        return true;
    }
}

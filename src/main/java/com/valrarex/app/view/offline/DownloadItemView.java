/*
 * Renders one chapter cell in the offline download grid. A static map, keyed by page URI, tracks
 * the cells whose chapters are unfinished, so progress updates can find them through
 * findByPageUri. bind picks a mask background and a label from the chapter state, and
 * updateProgress sets the clip level of the progress layer. The map is shared across screens:
 * OfflineChapterAdapter calls unregister before rebinding a recycled cell, and unregisterAll drops
 * the cells of a screen that is going away.
 */
package com.valrarex.app.view.offline;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.TextView;

import com.valrarex.app.R;
import com.valrarex.app.util.AppVars;
import com.valrarex.app.service.dataobject.offline.OfflineState;

import java.util.HashMap;
import java.util.Map;

public class DownloadItemView {
    private static final Map<String, DownloadItemView> activeViews = new HashMap<String, DownloadItemView>();

    public TextView textView;

    public ChapterItem item;

    public ClipDrawable progressDrawable;

    public static DownloadItemView findByPageUri(String pageUri) {
        return activeViews.get(pageUri);
    }

    /** Drops the cells of a screen that is going away. */
    public static void unregisterAll(Context context) {
        // Entries are matched by context identity, so only cells whose text view belongs to that
        // exact context are removed.
        activeViews.values().removeIf(view -> view.textView.getContext() == context);
    }

    public void unregister() {
        // progressDrawable is set only in bind's unfinished and error branches, so cells that
        // never showed progress skip the removal. Clearing it makes a second call do nothing.
        if (progressDrawable != null) {
            activeViews.remove(item.chapter.pageUri);
            progressDrawable = null;
        }
    }

    public void bind() {
        if (!item.chapter.isDone()) {
            textView.setBackgroundResource(R.drawable.chapter_downloading_mask);
            progressDrawable = (ClipDrawable) ((LayerDrawable) textView.getBackground())
                    .findDrawableByLayerId(R.id.chapter_download_progress);
            updateProgress();
            // Only unfinished chapters are registered; a later cell bound to the same page URI
            // replaces this one in the map.
            activeViews.put(item.chapter.pageUri, this);
        } else if (item.chapter.getState() == OfflineState.ERROR) {
            textView.setBackgroundResource(R.drawable.chapter_error_mask);
            progressDrawable = (ClipDrawable) ((LayerDrawable) textView.getBackground())
                    .findDrawableByLayerId(R.id.chapter_download_progress);
            updateProgress();
        } else {
            textView.setBackgroundResource(R.drawable.chapter_ready_mask);
        }

        if (item.chapter.getState() == OfflineState.PAUSE) {
            textView.setText(String.format(OfflineBookDetailActivity.pauseFormat, item.chapter.num));
        } else if (item.chapter.getState() == OfflineState.ERROR) {
            textView.setText(String.format(OfflineBookDetailActivity.errorFormat, item.chapter.num));
        } else {
            textView.setText(item.chapter.num);
        }

        // Bold primary-colored text marks a finished chapter whose item has a referer; every other
        // cell uses normal secondary-colored text.
        if (item.hasReferer && item.chapter.getState() == OfflineState.FINISH) {
            textView.setTextColor(AppVars.primaryColor);
            textView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        } else {
            textView.setTextColor(AppVars.secondaryColor);
            textView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        }
    }

    /**
     * Scales progress by 100 into the clip level, so a progress of 45 gives level 4500 and reveals
     * 45 percent of the progress layer; the invalidate makes the cell redraw.
     */
    public void updateProgress() {
        // ClipDrawable levels run from 0 to 10000
        int target = item.chapter.progress * 100;
        progressDrawable.setLevel(target);
        // wake up textview
        textView.invalidate();
    }
}

/*
 * A row holder for the offline chapter list: each time the row is bound, updateView restyles its
 * label from the bound OfflineChapterItem.
 */
package com.valrarex.app.view.book;

import android.graphics.Typeface;
import android.widget.TextView;

import com.valrarex.app.R;

/**
 * 显示其中一个chapter
 */
public class OfflineChapterHolder {
    final BookOfflineActivity activity;
    public OfflineChapterItem item;
    public TextView label;

    public OfflineChapterHolder(BookOfflineActivity activity) {
        this.activity = activity;
    }

    public void updateView() {
        // Background priority is selected, then cached, then plain, so a selected chapter that is
        // cached shows the selected background.
        if (item.isSelected) {
            label.setBackgroundResource(R.drawable.offline_chapter_selected_bg);
        } else if (item.isCached) {
            label.setBackgroundResource(R.drawable.offline_chapter_saved_bg);
        } else {
            label.setBackgroundResource(R.drawable.offline_chapter_bg);
        }
        // The current-chapter colour and bold type show only when the row is not selected; every
        // other case resets the colour and weight, so a recycled row keeps no old styling.
        if (item.isCurrent && !item.isSelected) {
            label.setTextColor(activity.getResources().getColor(R.color.continue_reading));
            label.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        } else {
            label.setTextColor(activity.getResources().getColor(R.color.toolbar_text));
            label.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        }
        // 设置章节标题
        label.setText(item.chapter.getChapterId());
    }
}

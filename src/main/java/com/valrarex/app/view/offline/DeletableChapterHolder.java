/*
 * Binds one grid cell on the delete screen to a DeletableChapter, choosing the cell's background
 * from the chapter's flags and showing its chapter id.
 */
package com.valrarex.app.view.offline;

import android.annotation.SuppressLint;
import android.os.Build;
import android.widget.TextView;

import com.valrarex.app.util.AppVars;

public class DeletableChapterHolder {
    final OfflineChapterDeleteActivity activity;

    public TextView textView;

    public DeletableChapter chapter;

    public DeletableChapterHolder(OfflineChapterDeleteActivity activity) {
        this.activity = activity;
    }

    @SuppressLint("NewApi")
    public void bind() {
        // Selection wins over readability. A selected chapter gets the loading icon whatever its
        // readable flag, an unselected readable one gets the error icon, and the rest get the
        // empty icon. The SDK check only picks which setter applies the drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (chapter.selected) {
                textView.setBackground(AppVars.loadingIcon);
            } else if (chapter.readable) {
                textView.setBackground(AppVars.errorIcon);
            } else {
                textView.setBackground(AppVars.emptyIcon);
            }
        } else {
            if (chapter.selected) {
                textView.setBackgroundDrawable(AppVars.loadingIcon);
            } else if (chapter.readable) {
                textView.setBackgroundDrawable(AppVars.errorIcon);
            } else {
                textView.setBackgroundDrawable(AppVars.emptyIcon);
            }
        }

        textView.setText(chapter.chapter.getChapterId());
    }
}

/*
 * Label and click handling for the continue-reading button on the book detail screen. updateLabel
 * looks for the reading history's chapter among the detail adapter's chapterEntries. When it is
 * found, the button remembers its Listing and index and shows the kind, the chapter id and a
 * one-based page number. onClick starts reading from there, or from the last entry of the first
 * section when nothing was found.
 */
package com.valrarex.app.view.book;

import android.view.View;
import android.widget.TextView;

import com.valrarex.app.R;
import com.valrarex.catalog.Chapter;
import com.valrarex.catalog.Listing;
import com.valrarex.app.service.BookService;

class ContinueReadingButton implements View.OnClickListener {
    final BookDetailActivity activity;
    TextView titleView;
    Listing selectedSection;
    int chapterIndex;

    public ContinueReadingButton(BookDetailActivity activity, View rootView) {
        this.activity = activity;
        this.selectedSection = null;
        titleView = (TextView)rootView.findViewById(R.id.continue_reading);
        titleView.setOnClickListener(this);
    }

    /**
     * It reads activity.adapter.chapterEntries, so call it after setVolumes has filled them; on an
     * empty list no match is found.
     */
    public void updateLabel() {
        if (BookService.currentHistory.chapterURI != null) {
            // 继续阅读上次停下的chapter
            selectedSection = null;
            chapterIndex = -1;
            Chapter chapter = null;
            // Like selectChapterByUri, it compares the history URI with each chapter's getTitle();
            // the first match wins, and after the break chapter holds that match.
            for (ChapterEntry chapterEntry : activity.adapter.chapterEntries) {
                Listing chapter_section = chapterEntry.section;
                chapter = chapter_section.getEntries().get(chapterEntry.index);
                String chapUri = chapter.getTitle();
                if (BookService.currentHistory.chapterURI.equals(chapUri)) {
                    selectedSection = chapterEntry.section;
                    chapterIndex = chapterEntry.index;
                    break;
                }
            }
            // If the history names a chapter that is not in the list, the label is left as it was
            // and selectedSection stays null.
            if (selectedSection != null) {
                String kindLocalized = BookService.bookTypeLabel(selectedSection.getKind());
                // 设置"继续阅读"的文字內容
                String labelText = activity.getString(R.string.continue_reading_fmt,
                        kindLocalized, chapter.getChapterId(), BookService.currentHistory.pagePos + 1);
                titleView.setText(labelText);
                titleView.setTextColor(activity.getResources().getColor(R.color.continue_reading));
            }
        }
        else {
            // 从第一卷开始阅读
            titleView.setText(R.string.start_reading);
        }
    }

    @Override
    public void onClick(View view) {
        // Without a found chapter it falls back to the first section at index size()-1, its last
        // entry; a section of 12 entries starts at index 11. This needs at least one section in
        // the adapter.
        if (selectedSection != null) {
            LoadingActivity.startReading(selectedSection, chapterIndex, activity);
        }
        else {
            // 从第一卷开始读
            Listing firstSection = activity.adapter.sections.get(0);
            LoadingActivity.startReading(firstSection, firstSection.getEntries().size()-1, activity);
        }
    }
}

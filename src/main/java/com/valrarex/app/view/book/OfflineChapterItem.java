/*
 * Per-chapter state for the offline list: the chapter and its volume, plus three flags that
 * OfflineChapterHolder turns into styling; all flags start false.
 */
package com.valrarex.app.view.book;

import com.valrarex.catalog.Catalog;
import com.valrarex.catalog.Chapter;

/**
 * 一个章节
 */
public class OfflineChapterItem {
    final BookOfflineActivity activity;
    /**
     * Set in setBook from OfflineManager; it selects the saved background unless the row is
     * selected.
     */
    public boolean isCached;
    /**
     * Set in setBook from the RefererUtil check; it gives the row the highlight colour and bold
     * type unless the row is selected.
     */
    public boolean isCurrent;
    public boolean isSelected;
    public Chapter chapter;
    public Catalog volume;

    public OfflineChapterItem(BookOfflineActivity activity) {
        this.activity = activity;
        isCurrent = false;
        isSelected = false;
        isCached = false;
    }
}

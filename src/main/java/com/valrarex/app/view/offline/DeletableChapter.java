/*
 * Holds one downloaded chapter on the delete screen, together with its source catalog, whether it
 * can be read, and whether the user has selected it.
 */
package com.valrarex.app.view.offline;

import com.valrarex.catalog.Catalog;

public class DeletableChapter {
    final OfflineChapterDeleteActivity activity;

    public com.valrarex.catalog.Chapter chapter;

    public Catalog book;

    public boolean readable;

    public boolean selected;

    public DeletableChapter(OfflineChapterDeleteActivity activity) {
        this.activity = activity;
        this.readable = false;
        this.selected = false;
    }
}

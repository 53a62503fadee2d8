/*
 * Groups the downloaded chapters of one listing of a catalog for the delete screen; the adapter
 * keeps a volume only when this chapter list ends up non-empty.
 */
package com.valrarex.app.view.offline;

import com.valrarex.catalog.Catalog;
import com.valrarex.catalog.Listing;

import java.util.ArrayList;
import java.util.List;

public class DeletableVolume {
    final OfflineChapterDeleteActivity activity;

    public Listing volume;

    public Catalog book;

    public List<DeletableChapter> chapters;

    public DeletableVolume(OfflineChapterDeleteActivity activity) {
        this.activity = activity;
        chapters = new ArrayList<DeletableChapter>();
    }
}

/*
 * One section header of the offline list: it pairs a Listing with the Catalog it came from and
 * holds that Listing's chapter items, the same objects as in the adapter's flat list.
 */
package com.valrarex.app.view.book;

import java.util.ArrayList;
import java.util.List;

import com.valrarex.catalog.Catalog;
import com.valrarex.catalog.Listing;

/**
 * 一个卷
 */
public class OfflineVolume {
    final BookOfflineActivity activity;
    /**
     * Never null: created empty here and filled by setBook in chapter order.
     */
    public List<OfflineChapterItem> chapters;
    public Catalog volume;
    public Listing section;

    public OfflineVolume(BookOfflineActivity activity) {
        this.activity = activity;
        chapters = new ArrayList<OfflineChapterItem>();
    }
}

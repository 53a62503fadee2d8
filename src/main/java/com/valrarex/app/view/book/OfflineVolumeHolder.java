/*
 * View holder for an offline section header, keeping its two text views and the OfflineVolume that
 * getSectionView last bound to it.
 */
package com.valrarex.app.view.book;

import android.widget.TextView;

/**
 * 显示其中一个volume
 */
public class OfflineVolumeHolder {
    final BookOfflineActivity activity;
    public OfflineVolume volume;
    public TextView title;
    public TextView subtitle;

    public OfflineVolumeHolder(BookOfflineActivity activity) {
        this.activity = activity;
    }
}

/*
 * Caches a section header's title and subtitle views together with the volume currently bound to
 * that header.
 */
package com.valrarex.app.view.offline;

import android.widget.TextView;

public class DeletableVolumeHolder {
    final OfflineChapterDeleteActivity activity;

    public DeletableVolume volume;

    public TextView titleView;

    public TextView subtitleView;

    public DeletableVolumeHolder(OfflineChapterDeleteActivity activity) {
        this.activity = activity;
    }
}

/*
 * On each change, shows the value from OfflineManager's getProgress in the title bar as a KB/s
 * rate. For example, base title "Book" and 120 become "Book(120KB/s)"; zero or less restores the
 * base title.
 */
package com.valrarex.app.view.offline;

import android.database.DataSetObserver;

import com.valrarex.app.service.OfflineManager;

class DownloadSpeedObserver extends DataSetObserver {
    final OfflineBookDetailActivity activity;

    DownloadSpeedObserver(OfflineBookDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged() {
        int speed = OfflineManager.getInstance().getProgress();
        if(speed > 0)
            activity.titleBar.setTitle(activity.baseTitle + "(" + speed + "KB/s)");
        else
            activity.titleBar.setTitle(activity.baseTitle);
    }
}

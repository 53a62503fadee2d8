/*
 * A Runnable the manager schedules, which turns the shared traffic counter into its progress value
 * and then notifies progress observers.
 */
package com.valrarex.app.service;

import com.valrarex.app.util.AppVars;

class ProgressUpdater implements Runnable {

    final OfflineManager owner;

    ProgressUpdater(OfflineManager manager) {
        this.owner = manager;
    }

    public void run() {
        // getAndSet(0) reads the counter and resets it on every tick. A count of 1800 gives 3.52,
        // which rounds to 4; a count of 300 gives 0.59, which is shown as 1.
        float nbytes = (float) AppVars.counter.getAndSet(0) / 512;
        // any traffic below one unit still shows as 1
        if (nbytes > 0 && nbytes < 1) {
            this.owner.progress = 1;
        } else {
            this.owner.progress = (int) (nbytes + 0.5);
        }

        this.owner.progressObservable.notifyChanged();
    }
}

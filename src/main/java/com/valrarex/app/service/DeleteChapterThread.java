/*
 * Runs one chapter's del() on a separate thread, so OfflineManager.removeChapter does not wait for
 * the deletion.
 */
package com.valrarex.app.service;

import com.valrarex.app.service.dataobject.offline.OfflineChapter;

class DeleteChapterThread extends Thread {

    private OfflineChapter chapter;
    final OfflineManager owner;

    public DeleteChapterThread(OfflineManager owner, OfflineChapter chapter) {
        this.owner = owner;

        this.chapter = chapter;
    }

    public void run() {
        this.chapter.del();
    }

}

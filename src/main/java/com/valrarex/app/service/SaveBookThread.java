/*
 * Saves a newly added or extended offline book in the background and starts its download. It saves
 * metadata and chapters, queues chapters with no state yet, starts workers, moves a cached cover
 * image to the book's cover path and finally rewrites the manager's book list.
 */
package com.valrarex.app.service;

import com.valrarex.app.cache.CacheEntry;
import com.valrarex.app.cache.CacheManager;
import com.valrarex.app.service.dataobject.offline.OfflineBook;
import com.valrarex.app.service.dataobject.offline.OfflineChapter;
import com.valrarex.app.service.dataobject.offline.OfflineState;
import com.valrarex.app.util.FileUtil;
import com.valrarex.catalog.BookMeta;

public class SaveBookThread extends Thread {

	final OfflineManager owner;

	private BookMeta bookInfo;
	private OfflineBook book;

	public SaveBookThread(OfflineManager manager, OfflineBook taskBook, BookMeta book) {
		this.owner = manager;

		// A null argument throws IllegalArgumentException from the constructor, before any thread
		// starts.
		if (taskBook == null) {
			throw new IllegalArgumentException("Param 'taskBook' is null");
		}
		if (book == null) {
			throw new IllegalArgumentException("Param 'book' is null");
		}

		this.bookInfo = book;
		this.book = taskBook;
	}

    /**
     * Moves the cached file stored under the given key to the book's cover path and re-registers
     * it there with its old metadata; if the move fails, the entry is dropped.
     */
    private void updateCache(String publisher) {
        CacheEntry cacheEntry = CacheManager.getInstance().getEntry(publisher);
        if (cacheEntry != null) {
            String coverImgPath = this.book.coverImgPath();

            if (FileUtil.moveFile(cacheEntry.fileName, coverImgPath)) {
                CacheManager.getInstance().putEntry(publisher, coverImgPath, cacheEntry.lastModified, cacheEntry.contentType);
            } else {
                CacheManager.getInstance().removeCache(publisher);
            }
        }
    }

    public void run() {
        this.book.savePBFile(this.bookInfo);

        for (OfflineChapter chapter : this.book.offlineChapters.values()) {
            if (chapter != null) {
                // Chapters still UNKNOW become WAITING before the workers are spawned, so those
                // workers can claim them.
                if (chapter.getState() == OfflineState.UNKNOW) {
                    chapter.setState(OfflineState.WAITING);
                }
            }
        }

        this.book.save();
		this.owner.spawnWorkers();
        this.updateCache(this.bookInfo.getPublisher());
		this.owner.saveBooks();
    }
}

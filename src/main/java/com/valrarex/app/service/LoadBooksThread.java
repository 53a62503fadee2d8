/*
 * Loads each book's saved data in the background after OfflineManager.loadBooks has rebuilt the
 * book map.
 */
package com.valrarex.app.service;

import com.valrarex.app.service.dataobject.offline.OfflineBook;
import com.valrarex.app.util.SettingUtil;

import java.util.Iterator;

class LoadBooksThread extends Thread {

	final OfflineManager owner;

	LoadBooksThread(OfflineManager manager) {
		this.owner = manager;
	}

	public void run() {
		Iterator<OfflineBook> iter = this.owner.books.values().iterator();
		while (iter.hasNext()) {
			OfflineBook book = iter.next();
			book.load();
		}

		// The HTTP cache restore runs only while restoreOffline is false; setting and saving the
		// flag afterwards keeps the pass from repeating on later loads.
		if (!SettingUtil.restoreOffline) {
			iter = this.owner.books.values().iterator();
			while (iter.hasNext()) {
				OfflineBook book = iter.next();
				book.restoreHttpCache();
			}
			SettingUtil.restoreOffline = true;
			SettingUtil.save();
		}
	}
}

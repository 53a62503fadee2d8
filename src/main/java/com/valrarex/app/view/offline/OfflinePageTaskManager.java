/*
 * Turns the page task hooks into no-ops: no task is set up or prioritized, and startTask always
 * returns false.
 */
package com.valrarex.app.view.offline;

import com.valrarex.app.view.book.PageTaskManager;

public class OfflinePageTaskManager extends PageTaskManager {
	
	@Override
	public void initTasks(int startIndex) {
		// no task
	}

	@Override
	public boolean startTask(int index) {
		// no task
		return false;
	}

	@Override
	public void prioritizeFrom(int index) {
		// no task

	}

}

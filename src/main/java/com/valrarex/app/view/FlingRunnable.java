/*
 * Advances a fling by one step: it steps the list's scroller, scrolls the content by the Y change
 * since the last step, and stores the new Y in flingY.
 */
package com.valrarex.app.view;

class FlingRunnable implements Runnable {
	final OZListView listView;
	
	FlingRunnable(OZListView listView) {
		this.listView = listView;
	}

	@Override
	public void run() {
		listView.scroller.computeScrollOffset();
		// dy is the previous Y minus the current one, so scrollContent gets the current Y minus
		// the previous one.
		int dy = listView.flingY - listView.scroller.getCurrY();
		listView.flingY = listView.scroller.getCurrY();
		listView.scrollContent(-dy);
	}
}

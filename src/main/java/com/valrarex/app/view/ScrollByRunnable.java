/*
 * Applies a stored scrollDelta to the list when run, so a scroll by a preset amount can be posted
 * to run later.
 */
package com.valrarex.app.view;

class ScrollByRunnable implements Runnable {
	final OZListView listView;
	public float scrollDelta;

	ScrollByRunnable(OZListView listView) {
		this.listView = listView;
		scrollDelta = 0;
	}

	@Override
	public void run() {
		listView.scrollContent(scrollDelta);
	}
}

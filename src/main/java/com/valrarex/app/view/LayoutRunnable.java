package com.valrarex.app.view;

/**
 * Starts the refresh once a pull has been held.
 */
class LayoutRunnable implements Runnable {
	final OZListView listView;

	LayoutRunnable(OZListView listView) {
		this.listView = listView;
	}

	@Override
	public void run() {
		listView.beginRefresh();
	}
}

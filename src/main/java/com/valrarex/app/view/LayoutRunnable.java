package com.valrarex.app.view;

/**
 * Posts a layout update to the list.
 */
class LayoutRunnable implements Runnable {
	final OZListView listView;

	LayoutRunnable(OZListView listView) {
		this.listView = listView;
	}

	@Override
	public void run() {
		listView.updateLayout();
	}
}

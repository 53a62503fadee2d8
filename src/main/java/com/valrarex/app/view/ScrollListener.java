package com.valrarex.app.view;

/**
 * Events of the reader's page lists.
 */
public interface ScrollListener {
	void onFlingStart(FlingViewMoveDirection direction, FlingViewMoveSpeed speed);

	/**
	 * index is the adapter position of the page now shown.
	 */
	void onPageChanged(int index);

	void onScrollEnd();
}

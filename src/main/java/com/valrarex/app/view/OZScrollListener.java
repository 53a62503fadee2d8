package com.valrarex.app.view;

/**
 * Fling events of an OZListView.
 */
public interface OZScrollListener {
	/**
	 * Reports one fling, with its direction and speed class.
	 */
	void onFling(FlingViewMoveDirection direction, FlingViewMoveSpeed speed);

	void onFlingFinished();
}

/*
 * Paging events a data listener receives: start of load-more, start of refresh, elapsed-time
 * update, and idle.
 */
package com.valrarex.app.view;

public interface PagingCallback {
	void onStartLoadMore();
	void onStartRefresh();
	void onUpdateElapsed();
	void onIdle();
}

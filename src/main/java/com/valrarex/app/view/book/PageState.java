package com.valrarex.app.view.book;

/**
 * State of a page's download task: waiting in line, running, done or failed.
 */
enum PageState {
	INLINE, STARTED, FINISH, ERROR
}

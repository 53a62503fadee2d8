/*
 * Holds one page load's progress, maximum, error message and whether loading is enabled, all
 * starting at zero, false or null.
 */
package com.valrarex.app.view.book;

class PageLoadState {
	final PageListFragment fragment;
  long maxProgress;
  String errorMessage;
  boolean loadEnabled;
  int progress;

  PageLoadState(PageListFragment fragment) {
		this.fragment = fragment;
    maxProgress = 0;
    loadEnabled = false;
    progress = 0;
    errorMessage = null;
  }
}

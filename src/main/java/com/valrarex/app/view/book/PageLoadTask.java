/*
 * Runs on a background thread. It attaches the fragment's picLoaderCallback as both result and
 * progress listener of the page task manager, then starts its tasks from the given page, so the
 * listeners are in place before any task reports.
 */
package com.valrarex.app.view.book;

import android.os.AsyncTask;

public class PageLoadTask extends AsyncTask<Void, Void, Void> {
	final PageListFragment fragment;
	private int pageIndex;
  public PageLoadTask(PageListFragment fragment, int pageIndex) {
		this.fragment = fragment;
		this.pageIndex = pageIndex;
  }
  @Override
  protected Void doInBackground(Void... args) {
    fragment.picLoader.listener = fragment.picLoaderCallback;
    fragment.picLoader.progressListener = fragment.picLoaderCallback;
    fragment.picLoader.initTasks(pageIndex);
    return null;
  }
}

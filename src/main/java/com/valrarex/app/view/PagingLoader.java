/*
 * Data listener behind BaseListFragment. onStartRefresh records the start time, shows refresh
 * progress and loads from a loader built on getCacheKey(). onStartLoadMore shows load-more
 * progress and loads the URL for the next page. Each request is a ProtobufLoader with caching off
 * and unzip on; the fragment's requestRefresh or requestLoadMore sets it up before startLoad.
 * Results go to RefreshCallback or LoadMoreCallback, both built around this object.
 * onUpdateElapsed writes the time since loadStartTime into the refresh subtitle.
 */
package com.valrarex.app.view;

import android.os.SystemClock;
import android.view.View;
import com.valrarex.app.R;
import com.valrarex.app.loader.ProtobufLoader;
import com.valrarex.app.util.Logger;

/**
Loads online data
*/
class PagingLoader implements PagingCallback {
	final BaseListFragment fragment;

	PagingLoader(BaseListFragment fragment) {
		this.fragment = fragment;
	}


	//#region refresh
	private void requestData() {
		ProtobufLoader loader = new ProtobufLoader<>(fragment.getCacheKey());
		loader.useCache = false;
		loader.unzip = true;
		loader.callback = new RefreshCallback(this);

		fragment.requestRefresh(loader);
		loader.startLoad();
	}

	// refresh related callback
	// #region refreshCallback
	@Override
	public void onUpdateElapsed() {
		// loadStartTime stays -1 until the first refresh starts, so until then the subtitle is
		// cleared.
		if (fragment.loadStartTime > 0) {
			// Picks the largest whole unit and appends the unit string from resources: 3725 s
			// gives 1 with the hour string, 125 s gives 2 with the minute string, and 45 s gives
			// 45 with the second string.
			long seconds = (SystemClock.uptimeMillis() - fragment.loadStartTime) / 1000;
			String timeElapsed;
			if (seconds >= 3600) {
				timeElapsed = (seconds / 3600) + fragment.getResources().getString(R.string.hour);
			}
			else if (seconds >= 60) {
				timeElapsed = (seconds / 60) + fragment.getResources().getString(R.string.minute);
			}
			else {
				timeElapsed = seconds + fragment.getResources().getString(R.string.second);
			}
			String subtitle = fragment.getResources().getString(R.string.have_loaded_time, timeElapsed);
			fragment.refreshSubtitle.setText(subtitle);
		}
		else {
			fragment.refreshSubtitle.setText(null);
		}
	}

	@Override
	public void onStartRefresh() {
		// Set before the request, so elapsed time counts from this refresh.
		fragment.loadStartTime = SystemClock.uptimeMillis();
		// The refresh views are optional; without initRefreshView only the request is made.
		if (fragment.refreshView != null) {
			fragment.refreshHint.setVisibility(View.INVISIBLE);
			fragment.refreshProgress.setVisibility(View.VISIBLE);
			fragment.refreshTitle.setText(R.string.synchronization_all_data);
		}
		requestData();
	}

	@Override
	public void onIdle() {
	}
	
	// #end region
	//#endregion

	//#region loadMore
	/** The last page loaded. */
	int page = 0;
	/** Whether the last load said that more pages follow. */
	boolean more = true;

	@Override
	public void onStartLoadMore() {
		// update view
		fragment.loadMoreHint.setVisibility(View.INVISIBLE);
		// These load-more views have no null check, so initLoadMoreView must have run before this.
		fragment.loadMoreProgress.setVisibility(View.VISIBLE);
		fragment.loadMoreText.setText(R.string.loading);

		// create loader
		String url = fragment.buildPageUrl(page + 1);
		// The URL asks for page + 1, so with page at 0 buildPageUrl(1) is called; page is not
		// advanced here.
		ProtobufLoader loader = new ProtobufLoader<>(url);
		loader.useCache = false;
		loader.unzip = true;
		loader.callback = new LoadMoreCallback(this);

		fragment.requestLoadMore(loader);
		loader.startLoad();

		// Logs the page value used to build this request, only when the fragment's debug flag is
		// set.
		if (fragment.debug) {
			Logger.debugFormat("onLoadMore", "currentPage:%s", page);
		}
	}
	//#endregion
}

package com.valrarex.app.view;

import com.valrarex.app.loader.DownloadError;
import com.valrarex.app.loader.PageCallback;
import io.protostuff.Message;

/**
 * Hands the next page to the fragment and ends the list's load-more; a page the server does not
 * have ends the list.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
class LoadMoreCallback implements PageCallback {
	final PagingLoader loader;

	LoadMoreCallback(PagingLoader loader) {
		this.loader = loader;
	}

	@Override
	public void onSuccess(Object data) {
		if (data == null) {
			onError(null, DownloadError.FILE_NOT_FOUND);
			return;
		}
		loader.more = loader.fragment.onPageLoaded((Message) data);
		// page counts only loaded pages, so after a failure the same page is asked for again.
		loader.page++;
		loader.fragment.listView.finishLoadMore(true, true, loader.more);
	}

	@Override
	public boolean onError(Object data, DownloadError error) {
		// Only FILE_NOT_FOUND ends the list. Other errors keep load-more on, so it can be tried
		// again.
		loader.more = error != DownloadError.FILE_NOT_FOUND;
		loader.fragment.listView.finishLoadMore(false, true, loader.more);
		loader.fragment.showLoadMoreError(error);
		return true;
	}
}

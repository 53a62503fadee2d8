package com.valrarex.app.view;

import com.valrarex.app.loader.DownloadError;
import com.valrarex.app.loader.PageCallback;
import io.protostuff.Message;

/**
 * Hands the first page to the fragment and ends the list's refresh; a page the server does not
 * have counts as FILE_NOT_FOUND. A failed refresh leaves the list as it was.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
class RefreshCallback implements PageCallback {
	final PagingLoader loader;

	RefreshCallback(PagingLoader loader) {
		this.loader = loader;
	}

	@Override
	public void onSuccess(Object data) {
		if (data == null) {
			onError(null, DownloadError.FILE_NOT_FOUND);
			return;
		}
		loader.more = loader.fragment.onRefreshLoaded((Message) data);
		// A successful refresh restarts paging from page 1, and load-more counts on from there.
		loader.page = 1;
		loader.fragment.listView.finishRefresh(true, true, loader.more);
	}

	@Override
	public boolean onError(Object data, DownloadError error) {
		// loader.more is passed unchanged, so a failed refresh keeps the earlier load-more state.
		loader.fragment.listView.finishRefresh(false, true, loader.more);
		loader.fragment.showRefreshError(error);
		return true;
	}
}

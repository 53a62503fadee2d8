/*
 * Base fragment for a pull-to-refresh list that loads more pages as it goes. It builds one
 * OZListView in onCreate, keeps it across view recreation, and gives it a PagingLoader as its data
 * listener. Subclasses supply the layout, a cache key and page URLs, and they set up and handle
 * refresh requests (type T) and load-more requests (type L). PagingLoader reads and writes this
 * fragment's package-private fields directly: the refresh and load-more views, loadStartTime and
 * debug. So initRefreshView and initLoadMoreView must run after initListView and before
 * PagingLoader's callbacks touch those views.
 */
package com.valrarex.app.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;
import com.valrarex.app.R;
import com.valrarex.app.loader.DownloadError;
import com.valrarex.app.loader.ProtobufLoader;
import com.valrarex.app.util.AppVars;

public abstract class BaseListFragment<T extends io.protostuff.Message<T>, L extends io.protostuff.Message<L>> extends Fragment {

	/**
	 * Created once in onCreate and returned for every view the fragment creates.
	 */
	protected OZListView listView;
	public void refreshList() {
		listView.beginRefresh();
	}
	
	protected boolean debug = false;
	
	/**
	 * Passed to the list as its data listener in initListView; it works on this fragment's fields
	 * directly.
	 */
	final PagingLoader pagingLoader = new PagingLoader(this);
	
	//#region events
	
	protected abstract int getLayoutId();
	protected abstract String getCacheKey();
	
	//#end region

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The list is built in onCreate, not here, so it must already exist.
		return listView;
	}

	// listView
	protected void initListView(LayoutInflater inflater, ViewGroup container) {
		listView = (OZListView) inflater.inflate(getLayoutId(), container, false);
		listView.setDataListener(pagingLoader);
	}
	
	//#region refresh
	View refreshView;
	/**
	 * Shows only a generic disconnected message; the error argument is not read.
	 */
	protected void showRefreshError(DownloadError error) {
		// Falls back to the application context when getActivity() returns null.
		Toast.makeText(getActivity() == null ? AppVars.appContext : getActivity(), R.string.msg_online_disconnected, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Uptime in milliseconds when the last refresh started; -1 until then, which
	 * PagingLoader.onUpdateElapsed treats as no load yet.
	 */
	long loadStartTime = -1;
	protected abstract void requestRefresh(ProtobufLoader<T> loader);
	protected abstract boolean onRefreshLoaded(T data);
	protected abstract String buildPageUrl(int pageNumber);
	
	View refreshProgress = null;
	View refreshHint = null;
	TextView refreshTitle = null;
	TextView refreshSubtitle = null;
	
	// refreshView
	protected void initRefreshView(LayoutInflater inflater, ViewGroup container) {
		// Needs listView, so call only after initListView; PagingLoader skips these views while
		// refreshView is null.
		refreshView = inflater.inflate(R.layout.progress_refresh, container, false);
		listView.setRefreshView(refreshView);
		
		refreshProgress = refreshView.findViewById(android.R.id.progress);
		refreshHint = refreshView.findViewById(android.R.id.hint);
		refreshTitle = (TextView) refreshView.findViewById(android.R.id.text1);
		refreshSubtitle = (TextView) refreshView.findViewById(android.R.id.text2);
	}
	
	//#endregion
	
	//#region loadMore
	private View loadMoreView;
	protected void showLoadMoreError(DownloadError error) {
		Toast.makeText(getActivity() == null ? AppVars.appContext : getActivity(), R.string.msg_online_disconnected, Toast.LENGTH_SHORT).show();
	}
	
	protected abstract void requestLoadMore(ProtobufLoader<L> loader);
	protected abstract boolean onPageLoaded(L data);

	View loadMoreProgress = null;
	View loadMoreHint = null;
	TextView loadMoreText = null;

	// loadMoreView
	protected void initLoadMoreView(LayoutInflater inflater, ViewGroup container) {
		// PagingLoader.onStartLoadMore uses these views without null checks, so this must run
		// before the first load-more.
		loadMoreView = inflater.inflate(R.layout.progress_load_more, container, false);
		listView.setLoadMoreView(loadMoreView);

		loadMoreProgress = loadMoreView.findViewById(android.R.id.progress);
		loadMoreHint = loadMoreView.findViewById(android.R.id.hint);
		loadMoreText = (TextView) loadMoreView.findViewById(android.R.id.text1);
	}
	
	//#endregion
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built here with no parent so the same list outlives view recreation; onCreateView only
		// returns it.
		initListView(LayoutInflater.from(getActivity()), null);
	}

	/**
	 * The kept list must leave its old parent before onCreateView can hand it to a new container,
	 * since an Android view can have only one parent.
	 */
	@Override
	public void onDestroyView() {
		((ViewGroup) listView.getParent()).removeView(listView);
		super.onDestroyView();
	}
}

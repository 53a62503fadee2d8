/*
 * Search-result list: it pages through PassageSet results for the keyword given by setKeyword. A
 * refresh replaces the results and stores the response label as nextToken. Later page addresses
 * carry that token. An optional listener hears each refresh success and gets the first chance to
 * handle load errors. Toasts are shown only when the listener is absent or returns false. No
 * refresh view is set up and no load is started here.
 */
package com.valrarex.app.view.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.valrarex.app.R;
import com.valrarex.app.loader.DownloadError;
import com.valrarex.app.loader.PageCallback;
import com.valrarex.app.loader.ProtobufLoader;
import com.valrarex.app.util.AppVars;
import com.valrarex.app.util.SettingUtil;
import com.valrarex.app.view.BaseListFragment;
import com.valrarex.app.view.OZListView;
import com.valrarex.app.view.OnSectionItemClickListener;
import com.valrarex.app.view.book.LoadingActivity;
import com.valrarex.catalog.PassageSet;

public class SearchResultFragment 
	extends BaseListFragment<PassageSet, PassageSet> 
	implements OnSectionItemClickListener {
	SearchResultAdapter adapter;
    /**
     * Must be set through setKeyword before any load, because both the cache key and the page URLs
     * are built from it.
     */
    String keyword;
    /**
     * Set only on refresh, from the response label, and reused by every later page request.
     */
    String nextToken;
    public PageCallback<PassageSet> listener;
	
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_main_tab1;
	}
	
	@Override
	protected String getCacheKey() {
		// dataServer, keyword and "1" are joined with no separator, the same pattern buildPageUrl
		// uses for page 1.
		return SettingUtil.dataServer + keyword + "1";
	}
	
	public boolean isEmpty() {
		// Reads the adapter, so it is valid only after initListView has run.
		return adapter.getCount() <= 0;
	}
	
	@Override
	protected void initListView(LayoutInflater inflater, ViewGroup container) {
		super.initListView(inflater, container);
		
		adapter = new SearchResultAdapter(this, getActivity());
		listView.setAdapter(adapter);
		listView.setOnSectionItemClickListener(this);
		initLoadMoreView(inflater, container);
	}
	
	@Override
	protected void showRefreshError(DownloadError error) {
		// Falls back to the application context when the fragment is no longer attached to an
		// activity.
		Context context = getActivity() == null 
				? AppVars.appContext 
				: getActivity();
		// A listener result of true suppresses the toast; with no listener the toast is always
		// shown.
		boolean handled = listener == null 
				? false 
				: listener.onError(null, error);
		
		if (!handled) {
			if (error == DownloadError.FILE_NOT_FOUND) {
				Toast.makeText(context, R.string.other_load404, Toast.LENGTH_SHORT).show(); 				
			} else {
				Toast.makeText(context, R.string.other_loaderror, Toast.LENGTH_SHORT).show();
			}	
		}
	}
	
	@Override
	protected void requestRefresh(ProtobufLoader<PassageSet> loader) {
		loader.clazz = PassageSet.class;
	}

	@Override
	public void onItemClick(OZListView listView, View view, int section,int position) {
		SearchResultHolder holder = (SearchResultHolder)view.getTag();
		// Opens LoadingActivity for the getAuthor() value of the book bound to the tapped row.
		LoadingActivity.start(holder.book.getAuthor(), getActivity());
	}
	
	@Override
	protected boolean onRefreshLoaded(PassageSet data) {
		adapter.items.clear();
		adapter.items.addAll(data.getPassages());
		
		// The label is kept as nextToken for load-more requests.
		nextToken = data.getLabel();
		
		if (listener != null) {
			// Notified after the adapter's items are replaced, so the listener can check isEmpty.
			listener.onSuccess(data);
		}
	
		// Paging goes on only while the server flags more and the page came back full, matching
		// SettingUtil.pageSize in size.
		return data.getFlag() && data.getPassages().size() == SettingUtil.pageSize;
	}
	
	@Override
	protected boolean onPageLoaded(PassageSet data) {
		// For example, with pageSize 20 and the flag set, 20 results give true and 8 give false.
		adapter.items.addAll(data.getPassages());
		return data.getFlag() && data.getPassages().size() == SettingUtil.pageSize;
	}
	
	@Override
	protected String buildPageUrl(int page) {
		// For example, for page 2 this is dataServer + keyword + "2&sid=" + nextToken.
		return SettingUtil.dataServer + keyword + page + "&sid=" + nextToken;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	
	@Override
	protected void requestLoadMore(ProtobufLoader<PassageSet> loader) {
		loader.clazz = PassageSet.class;		
	}
	
	@Override
	protected void showLoadMoreError(DownloadError error) {
		Context context = getActivity() == null 
				? AppVars.appContext
				: getActivity();
		boolean handled = listener == null 
				? false
				: listener.onError(null, error);

		if (!handled) {
			switch (error) {
			// A missing page during load-more shows no message.
			case FILE_NOT_FOUND:
				break;
			case SERVER_ERROR:
				Toast.makeText(context, R.string.other_refuse, Toast.LENGTH_SHORT).show();
				break;
			default:
				Toast.makeText(context, R.string.other_loaderror, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}
}

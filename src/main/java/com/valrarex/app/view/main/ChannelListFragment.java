/*
 * Channel tab: it loads pages of channel entries as PassageGroup data and shows them through
 * ChannelListAdapter. Page 1 is keyed by getCacheKey, and later pages use buildPageUrl. Both load
 * requests set the loader to parse PassageGroup. A refresh replaces the adapter's items and a
 * later page appends to them. Each load returns whether another page may follow.
 */
package com.valrarex.app.view.main;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.valrarex.app.R;
import com.valrarex.app.loader.ProtobufLoader;
import com.valrarex.app.util.SettingUtil;
import com.valrarex.app.view.BaseListFragment;
import com.valrarex.catalog.PassageGroup;

public class ChannelListFragment 
	extends BaseListFragment<PassageGroup, PassageGroup> {
	ChannelListAdapter adapter;
	
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_main_tab0;
	}
	
	@Override
	protected String getCacheKey() {
		return SettingUtil.dataServer + "ws/ds/channels?page=1";		
	}

	@Override
	protected void initListView(LayoutInflater inflater, ViewGroup container) {
		super.initListView(inflater, container);
		// The adapter must exist before the list gets it and before beginRefresh starts the first
		// load.
		adapter = new ChannelListAdapter(this, inflater);
		listView.setAdapter(adapter);
		initRefreshView(inflater, container);
		initLoadMoreView(inflater, container);
		// Triggers the first page load as soon as the list is set up.
		listView.beginRefresh();
	}

	@Override
	protected void requestRefresh(ProtobufLoader<PassageGroup> loader) {
		loader.clazz = PassageGroup.class;
	}

	@Override
	protected boolean onRefreshLoaded(PassageGroup data) {
		// Cleared even when the response has no passages, so an empty refresh leaves an empty
		// list.
		adapter.items.clear();
		if (data.getPassages() != null) {
			adapter.items.addAll(data.getPassages());
		}
		// True only for a full page with the flag set. For example, with pageSize 20, 20 entries
		// give true and 13 give false; a null passage list gives false.
		return data.getFlag() && data.getPassages() != null && data.getPassages().size() == SettingUtil.pageSize;
	}

	@Override
	protected String buildPageUrl(int page) {
		return SettingUtil.dataServer + "ws/ds/channels?page=" + page;
	}
	
	@Override
	protected void requestLoadMore(ProtobufLoader<PassageGroup> loader) {
		loader.clazz = PassageGroup.class;		
	}

	@Override
	protected boolean onPageLoaded(PassageGroup data) {
		// Appends after the existing rows; no null check is done on getPassages here.
		adapter.items.addAll(data.getPassages());
		return data.getFlag() && data.getPassages().size() == SettingUtil.pageSize;
	}
}

/*
 * Tag tab: it loads PassageGroup pages of tag entries into TagListAdapter, which filters them. The
 * list starts a refresh as soon as it is set up. A row click opens the entry's getAuthor() value
 * and title through ActivityRouter. Only the refresh view is initialized here. buildPageUrl and
 * onPageLoaded append later pages if a load-more is triggered.
 */
package com.valrarex.app.view.main;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valrarex.app.loader.ProtobufLoader;
import com.valrarex.app.service.ActivityRouter;
import com.valrarex.app.util.SettingUtil;
import com.valrarex.app.view.BaseListFragment;
import com.valrarex.app.view.OZListView;
import com.valrarex.app.view.OnSectionItemClickListener;
import com.valrarex.catalog.PassageGroup;

public class TagListFragment
    extends BaseListFragment<PassageGroup, PassageGroup>
    implements OnSectionItemClickListener
{
	TagListAdapter adapter;

    public TagListFragment()
    {
    }

    @Override
    protected int getLayoutId()
    {
        return 0x7f03003a;
    }

    @Override
    protected String getCacheKey()
    {
        // Key for page 1; buildPageUrl builds the same address for other page numbers.
        return SettingUtil.dataServer + "ws/ds/tags?page=1";
    }

    @Override
    protected void initListView(LayoutInflater inflater, ViewGroup container)
    {
        super.initListView(inflater, container);
        adapter = new TagListAdapter(this, getActivity());
        listView.setAdapter(adapter);
        listView.setOnSectionItemClickListener(this);
        initRefreshView(inflater, container);
        // The adapter is already attached, so the first load has a place to put results.
        listView.beginRefresh();
    }

    @Override
    protected void requestRefresh(ProtobufLoader<PassageGroup> loader)
    {
        loader.clazz = PassageGroup.class;
    }

    @Override
    public void onItemClick(OZListView listView, View view, int sectionIndex, int positionInSection)
    {
        TagItemHolder holder = (TagItemHolder)view.getTag();
        ActivityRouter.openUri(holder.book.getAuthor(), holder.book.getTitle(), getActivity());
    }

    @Override
    protected boolean onRefreshLoaded(PassageGroup data)
    {
    	// The full response is replaced and filtered, so the row count can be less than the page
    	// size.
    	adapter.replaceItems(data);
        // Uses the unfiltered response size. For example, with pageSize 20 and 20 entries
        // received, the result is true even if the filter drops some of them.
        return data.getFlag() && data.getPassages().size() == SettingUtil.pageSize;
    }

    @Override
    protected String buildPageUrl(int page)
    {
        return SettingUtil.dataServer +  "ws/ds/tags?page=" + page;
    }

    @Override
    protected void requestLoadMore(ProtobufLoader<PassageGroup> loader)
    {
        loader.clazz = PassageGroup.class;
    }

    @Override
    protected boolean onPageLoaded(PassageGroup data)
    {
    	adapter.appendItems(data);
        return data.getFlag() && data.getPassages().size() == SettingUtil.pageSize;
    }
}

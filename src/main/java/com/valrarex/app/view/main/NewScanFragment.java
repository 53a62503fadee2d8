/*
 * New-scan tab: it pages through PassageGroup results and shows them grouped by date through
 * NewScanAdapter. A refresh clears the adapter's items and sections before adding page 1. Each
 * later page goes through addItems, which may extend the last date section. Clicking a row opens
 * LoadingActivity for the book in that row. Each load returns whether another page may follow.
 */
package com.valrarex.app.view.main;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valrarex.app.R;
import com.valrarex.app.loader.ProtobufLoader;
import com.valrarex.app.util.SettingUtil;
import com.valrarex.app.view.BaseListFragment;
import com.valrarex.app.view.OZListView;
import com.valrarex.app.view.OnSectionItemClickListener;
import com.valrarex.app.view.book.LoadingActivity;
import com.valrarex.catalog.PassageGroup;

public class NewScanFragment
    extends BaseListFragment<PassageGroup, PassageGroup>
    implements OnSectionItemClickListener
{
	NewScanAdapter adapter;

    public NewScanFragment()
    {
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_main_tab1;
    }

    @Override
    protected String getCacheKey()
    {
        // Key for page 1; later pages come from buildPageUrl with the page number appended.
        return (new StringBuilder()).append(SettingUtil.dataServer).append("ws/ds/newscan?page=1").toString();
    }

    @Override
    protected void initListView(LayoutInflater inflater, ViewGroup container)
    {
        super.initListView(inflater, container);
        adapter = new NewScanAdapter(this, inflater);
        listView.setAdapter(adapter);
        // Clicks arrive with the row view, whose tag holds the NewScanItemHolder.
        listView.setOnSectionItemClickListener(this);
        initRefreshView(inflater, container);
        initLoadMoreView(inflater, container);
        listView.beginRefresh();
    }

    @Override
    public void onItemClick(OZListView listView, View view, int sectionIndex, int positionInSection)
    {
        // The row's tag holds the holder, whose book field is the Book bound last by the adapter.
        NewScanItemHolder holder = (NewScanItemHolder)view.getTag();
        LoadingActivity.start(holder.book.getAuthor(), getActivity());
    }
    
    @Override
    protected void requestRefresh(ProtobufLoader<PassageGroup> loader)
    {
        loader.clazz = PassageGroup.class;
    }

    @Override
    protected boolean onRefreshLoaded(PassageGroup data)
    {
        adapter.items.clear();
        // Sections must be cleared with items; otherwise addItems could merge page 1 into a stale
        // last section.
        adapter.sections.clear();
        adapter.addItems(data.getPassages());
        // For example, with pageSize 20 and the flag set, 20 books give true and 12 give false.
        return data.getFlag() && data.getPassages().size() == SettingUtil.pageSize;
    }

    @Override
    protected String buildPageUrl(int page)
    {
        return (new StringBuilder()).append(SettingUtil.dataServer).append("ws/ds/newscan?page=").append(page).toString();
    }

    @Override
    protected void requestLoadMore(ProtobufLoader<PassageGroup> loader)
    {
        loader.clazz = PassageGroup.class;
    }

    @Override
    protected boolean onPageLoaded(PassageGroup data)
    {
        // Appends, so a page whose first books share the previous page's last date extends that
        // section.
        adapter.addItems(data.getPassages());
        return data.getFlag() && data.getPassages().size() == SettingUtil.pageSize;
    }
}

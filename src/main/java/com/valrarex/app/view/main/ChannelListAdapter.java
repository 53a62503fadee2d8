/*
 * Adapts ChannelListFragment's flat list of Book entries for the section list view. It reports no
 * sections, so every row is a plain item. The fragment fills items directly, and each row is drawn
 * by a ChannelItemHolder. When a row leaves the screen, its holder's image is cleared.
 */
package com.valrarex.app.view.main;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valrarex.app.R;
import com.valrarex.app.view.SectionAdapter;
import com.valrarex.catalog.Book;

import java.util.LinkedList;

class ChannelListAdapter extends BaseAdapter
    implements SectionAdapter
{
	/**
	 * Filled and cleared by ChannelListFragment; the adapter itself never changes it.
	 */
	LinkedList<Book> items = new LinkedList<Book>();
	LayoutInflater inflater;
	final ChannelListFragment outer;
	
	public ChannelListAdapter(ChannelListFragment fragment, LayoutInflater inflater) {
		outer = fragment;
		this.inflater = inflater;
	}
	
	@Override
	public int getSectionCount() {
		// With zero sections the section-count and section-view methods are never needed for
		// layout.
		return 0;
	}

	@Override
	public int getItemCountInSection(int section) {
		return 0;
	}

	@Override
	public View getSectionView(int section, View convertView, ViewGroup parent) {
		return null;
	}

	@Override
	public void onItemDetached(View view) {
		((ChannelItemHolder)view.getTag()).clearImage();
	}

	@Override
	public void onHeaderDetached(View view) {
	}

	@Override
	public int getCount()
    {
        // The row count follows items directly, so the fragment must notify the list after
        // changing items.
        return items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ChannelItemHolder holder;
        // A recycled row is expected to carry its ChannelItemHolder in its tag. New rows get a
        // holder bound to the owning fragment.
        if (convertView == null)
        {
            holder = new ChannelItemHolder(outer);
            holder.inflate(inflater, R.layout.listitem_channel);
        } else
        {
            holder = (ChannelItemHolder)convertView.getTag();
        }
        holder.bind((Book)getItem(position));
        return holder.rootView;
    }
}

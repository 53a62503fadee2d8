/*
 * Adapts SearchResultFragment's flat list of Book results for the section list view, with no
 * sections. The fragment fills items, SearchResultHolder draws each row, and a row's image is
 * cleared when it is detached. The inflater comes from the Context passed in.
 */
package com.valrarex.app.view.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valrarex.app.view.SectionAdapter;
import com.valrarex.catalog.Book;

import java.util.LinkedList;

class SearchResultAdapter extends BaseAdapter
    implements SectionAdapter
{
    final SearchResultFragment outer;
    LayoutInflater inflater;
    LinkedList<Book> items = new LinkedList<Book>();

    public SearchResultAdapter (SearchResultFragment searchresultfragment, Context context)
    {
        super();
        outer = searchresultfragment;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getSectionCount()
    {
        // With no sections, all rows are plain items and getSectionView is not needed.
        return 0;
    }

    @Override
    public int getItemCountInSection(int section)
    {
        return 0;
    }

    @Override
    public View getSectionView(int section, View view, ViewGroup viewgroup)
    {
        return null;
    }

    @Override
    public void onItemDetached(View view)
    {
        ((SearchResultHolder)view.getTag()).clearImage();
    }

    @Override
    public void onHeaderDetached(View view)
    {
    }

    @Override
    public int getCount()
    {
        // Follows items directly, so the fragment must notify the list after each change.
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
        SearchResultHolder holder;
        // A recycled row is expected to carry its SearchResultHolder in its tag.
        if (convertView == null)
        {
            holder = new SearchResultHolder(outer);
            holder.inflate(inflater, 0x7f030032);
        } else
        {
            holder = (SearchResultHolder)convertView.getTag();
        }
        holder.bind((Book)getItem(position));
        return holder.rootView;
    }
}

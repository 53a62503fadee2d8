/*
 * Holds TagListFragment's flat list of tag entries and draws each row with a TagItemHolder. It
 * reports no sections. Entries come in through replaceItems or appendItems, and both drop any
 * entry whose getAuthor() value appears in SettingUtil.categoryFilter. Because items is private,
 * callers must use these two methods.
 */
package com.valrarex.app.view.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valrarex.app.R;
import com.valrarex.app.util.SettingUtil;
import com.valrarex.app.view.SectionAdapter;
import com.valrarex.catalog.Book;
import com.valrarex.catalog.PassageGroup;

import java.util.LinkedList;

class TagListAdapter extends BaseAdapter
    implements SectionAdapter
{
	private LinkedList<Book> items = new LinkedList<Book>();
	LayoutInflater inflater;
	final TagListFragment outer;
	

    public TagListAdapter(TagListFragment fragment, Context context)
    {
        super();
        outer = fragment;
        this.inflater = LayoutInflater.from(context);
    }

	@Override
	public int getSectionCount()
    {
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
        ((TagItemHolder)view.getTag()).clearImage();
    }
    
    /**
     * Clears the list and then appends, so a refresh is filtered the same way as later pages.
     */
    public void replaceItems(PassageGroup data) {
        items.clear();
        this.appendItems(data);
    }

    @Override
    public void onHeaderDetached(View view)
    {
    }
    
    public void appendItems(PassageGroup data)
    {
        // A null or empty filter keeps every entry.
        if (SettingUtil.categoryFilter != null && SettingUtil.categoryFilter.length > 0)
        {
            // books whose uri is listed in the filter are left out
            for (Book book : data.getPassages())
            {
                String filter[] = SettingUtil.categoryFilter;
                boolean filtered = false;
                for (int j = 0; j < filter.length; j++)
                {
                    // Matching ignores case. For example, with filter ["a", "B"], entries with
                    // authors "b" and "c" keep only "c".
                    if (filter[j].equalsIgnoreCase(book.getAuthor()))
                    {
                        filtered = true;
                        break;
                    }
                }
                // Kept entries stay in response order.
                if (!filtered)
                    items.add(book);
            }

        } else
        {
            items.addAll(data.getPassages());
        }
    }

    @Override
    public int getCount()
    {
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
        TagItemHolder holder;
        // A recycled row is expected to carry its TagItemHolder in its tag.
        if (convertView == null)
        {
            holder = new TagItemHolder(outer);
            holder.inflate(inflater, R.layout.listitem_book);
        } else
        {
            holder = (TagItemHolder)convertView.getTag();
        }
        holder.bind((Book)getItem(position));
        return holder.rootView;
    }
}

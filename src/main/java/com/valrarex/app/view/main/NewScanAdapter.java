/*
 * Builds a sectioned list of newly scanned books: items holds all books in arrival order, and
 * sections holds one Bookmark per run of books sharing a formatted date. Each Bookmark uses its
 * title for the date text and its page field for the number of items in that run. NewScanFragment
 * clears both lists on refresh and calls addItems for each page. The list view uses
 * getSectionCount and getItemCountInSection to place headers over the flat item list.
 */
package com.valrarex.app.view.main;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valrarex.app.util.DateFormats;
import com.valrarex.app.view.SectionAdapter;
import com.valrarex.catalog.Book;
import com.valrarex.catalog.Bookmark;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

class NewScanAdapter extends BaseAdapter
    implements SectionAdapter
{
	LayoutInflater inflater;
	final NewScanFragment outer;
	LinkedList<Book> items = new LinkedList<Book>();
	/**
	 * Parallel to items: the page counts of all sections add up to items.size() as long as both
	 * are only changed through addItems and cleared together.
	 */
	LinkedList<Bookmark> sections = new LinkedList<Bookmark>();

    public NewScanAdapter(NewScanFragment fragment, LayoutInflater inflater)
    {
        super();
        outer = fragment;
        this.inflater = inflater;
    }

    @Override
    public int getSectionCount()
    {
        return sections.size();
    }

    @Override
    public int getItemCountInSection(int which)
    {
        // The Bookmark's page field holds the item count, not a page number.
        return sections.get(which).getPage();
    }

    @Override
    public View getSectionView(int which, View view, ViewGroup viewgroup)
    {
        NewScanSectionHolder holder;
        if (view == null)
        {
            holder = new NewScanSectionHolder(outer);
            holder.inflate(inflater, 0x7f030033);
        } else
        {
            holder = (NewScanSectionHolder)view.getTag();
        }
        // The holder keeps the Bookmark it shows, and the header text is its date title.
        holder.section = sections.get(which);
        holder.textView.setText(holder.section.getTitle());
        return holder.rootView;
    }

    @Override
    public void onItemDetached(View view)
    {
        ((NewScanItemHolder)view.getTag()).clearImage();
    }

    // Items are grouped into one section per date; each section counts its items.
    public void addItems(List<Book> books)
    {
        items.addAll(books);
        // A single Date is reused for every book; only its time is changed.
        Date calendar = new Date();
        Iterator<Book> iterator = books.iterator();
        do
        {
            if (!iterator.hasNext())
                break;
            Book book = iterator.next();
            // book.getSize() is read as an epoch-millisecond time, and that date is formatted to
            // group the book.
            calendar.setTime(book.getSize());
            String date = DateFormats.formatDate(calendar);
            Bookmark bookmark;
            int count;
            // Only the last section is compared, so sections merge only across adjacent books. For
            // example, dates A, A, B give [A:2, B:1]. If the next page starts with B, it becomes
            // [A:2, B:2]. A later A after B starts a new third section.
            if (sections.size() <= 0 || !sections.get(sections.size() - 1).getTitle().equals(date))
            {
                bookmark = new Bookmark();
                bookmark.setTitle(date);
                sections.add(bookmark);
                // A new section starts at 0 and is incremented below to 1.
                count = 0;
            } else
            {
                bookmark = sections.get(sections.size() - 1);
                count = bookmark.getPage();
            }
            count++;
            // The count is written back into the Bookmark so getItemCountInSection sees it.
            bookmark.setPage(Integer.valueOf(count));
        } while (true);
    }

    @Override
    public void onHeaderDetached(View view)
    {
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int which)
    {
        return items.get(which);
    }

    @Override
    public long getItemId(int which)
    {
        // The position doubles as the id, so ids change when items are cleared.
        return which;
    }

    @Override
    public View getView(int which, View view, ViewGroup viewgroup)
    {
        NewScanItemHolder holder;
        if (view == null)
        {
            holder = new NewScanItemHolder(outer);
            holder.inflate(inflater, 0x7f030032);
        } else
        {
            holder = (NewScanItemHolder)view.getTag();
        }
        holder.bind((Book)getItem(which));
        return holder.rootView;
    }
}

/*
 * Shows the Book entries of one folder as a flat list. The items list is filled directly by
 * BookFileListFragment. No sections are reported, so only rows are shown. Each row is built and
 * bound by a BookFileItemHolder, and onItemDetached releases that holder's image when the row
 * leaves the list.
 */
package com.valrarex.app.view.book;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valrarex.app.R;
import com.valrarex.app.view.SectionAdapter;
import com.valrarex.catalog.Book;

import java.util.LinkedList;

/**
 * 在显示单个文件夹时的文件列表Adapter
 */
class BookFileAdapter extends BaseAdapter implements SectionAdapter {
    /**
     * Written by the owning fragment, which clears it on refresh and appends to it for each
     * further page; the adapter only reads it.
     */
    LinkedList<Book> items = new LinkedList<Book>();
    LayoutInflater inflater;
    final BookFileListFragment owner;

    public BookFileAdapter(BookFileListFragment owner, Context context) {
        super();
        this.owner = owner;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Zero sections, so getItemCountInSection and getSectionView are not used for content and the
     * rows come only from getCount and getView.
     */
    @Override
    public int getSectionCount() {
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
    public void onItemDetached(View itemView) {
        // 释放图片
        BookFileItemHolder holder = (BookFileItemHolder) itemView.getTag();
        // This expects the detached row's tag to be its holder, the same assumption getView makes
        // when it reuses a view.
        holder.clearImage();
    }

    @Override
    public void onHeaderDetached(View headerView) {
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        BookFileItemHolder holder = null;
        // A new holder inflates its own layout, while a reused view gives back its holder through
        // the tag; in both cases the holder's rootView is returned.
        if (convertView == null) {
            holder = new BookFileItemHolder(owner);
            holder.inflate(inflater, R.layout.item_book_file);
        } else {
            holder = (BookFileItemHolder) convertView.getTag();
        }
        Book item = (Book) getItem(position);
        holder.bindItem(item);
        return holder.rootView;
    }
}

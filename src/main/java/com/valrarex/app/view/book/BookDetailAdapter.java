/*
 * Flattens a book's volumes into one chapter list for a sectioned list view and highlights one
 * chapter in it. setVolumes rebuilds two lists that must stay in step: sections holds each Listing
 * in order, and chapterEntries holds one ChapterEntry per chapter, recording its Listing and its
 * index inside it, so any flat position maps back to a chapter. getSectionView draws headers from
 * sections and getView draws rows from chapterEntries. selectChapterByUri sets selectedIndex, the
 * flat position that getView marks as highlighted when it binds the row.
 */
package com.valrarex.app.view.book;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valrarex.app.R;
import com.valrarex.app.util.RefererUtil;
import com.valrarex.app.view.SectionAdapter;
import com.valrarex.catalog.Catalog;
import com.valrarex.catalog.Chapter;
import com.valrarex.catalog.Listing;

import java.util.ArrayList;
import java.util.List;

public class BookDetailAdapter extends BaseAdapter implements SectionAdapter {
    protected final LayoutInflater inflater;
    protected Context context;
    final BookDetailActivity activity;

    /**
     * 当前选中的chapterEntries列表中的index
     */
    protected int selectedIndex = -1;

    /**
     * 分组部分的标题
     */
    private String[] volumeLabels = null;

    public BookDetailAdapter(BookDetailActivity activity, Context context) {
        super();
        this.activity = activity;
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getSectionCount() {
        return sections.size();
    }

    @Override
    public int getItemCountInSection(int section) {
        // Counts come from the same Listing objects that setVolumes walked, so the section counts
        // add up to getCount().
        return sections.get(section).getEntries().size();
    }

    @Override
    public View getSectionView(int section, View view, ViewGroup container) {
        BookDetailViews holder;
        // A recycled header keeps its holder in its tag, so the two text views are looked up only
        // when a new header is inflated.
        if (view == null) {
            view = inflater.inflate(R.layout.book_detail_section, container, false);
            holder = new BookDetailViews(activity);
            holder.titleView = (TextView) view.findViewById(android.R.id.text1);
            holder.valueView = (TextView) view.findViewById(R.id.text_more);
            // optimize for list scrolling
            view.setTag(holder);
        } else {
            holder = (BookDetailViews) view.getTag();
        }
        Listing sectionInfo = sections.get(section);
        holder.titleView.setText(sectionInfo.getName());
        // 分组右侧的标题(URL)
        if (volumeLabels != null) {
            holder.valueView.setText(volumeLabels[section]);
        } else {
            holder.valueView.setText(null);
        }
        return view;
    }

    /**
     * Linear scan of the flat list comparing each chapter's getTitle() with uri; the first match
     * becomes selectedIndex, and with no match or an empty list it stays -1 so nothing is
     * highlighted. notifyDataSetChanged then redraws the rows so the highlight moves.
     */
    public void selectChapterByUri(String uri) {
        selectedIndex = -1;
        for (int i = 0; i < getCount(); i++) {
            ChapterEntry item = (ChapterEntry) getItem(i);
            Listing section = item.section;
            Chapter chapter = section.getEntries().get(item.index);
            String chapUri = chapter.getTitle();
            if (chapUri.equals(uri)) {
                selectedIndex = i;
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 设置章节列表
     */
    public void setVolumes(List<Catalog> volumes) {
        // Both lists are cleared first, so a repeated call replaces the rows instead of appending.
        // The index restarts at 0 for each Listing: sections with 3 and 2 chapters give flat
        // positions 0 to 4, and position 3 maps to the second section, index 0.
        this.volumes = volumes;
        // 清空列表中已有的数据
        chapterEntries.clear();
        sections.clear();
        // 取分组(Volume)对应的URL
        volumeLabels = RefererUtil.pickUrls(volumes);
        for (Catalog vinfo : volumes) {
            // Computed once per volume from its tags and passed with each chapter to decide that
            // chapter's hasReferer flag.
            boolean hasHttp = RefererUtil.isHttpList(vinfo.getTags());
            for (Listing section : vinfo.getSections()) {
                sections.add(section);
                int index = 0;
                for (Chapter chapter : section.getEntries()) {
                    ChapterEntry item = new ChapterEntry(activity);
                    item.section = section;
                    item.chapterId = chapter.getChapterId();
                    item.index = index;
                    item.hasReferer = RefererUtil.listContainsUrl(hasHttp,
                            vinfo.getTags(), chapter);
                    chapterEntries.add(item);
                    index++;
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onItemDetached(View itemView) {
    }

    @Override
    public void onHeaderDetached(View headerView) {
    }

    @Override
    public int getCount() {
        return chapterEntries.size();
    }

    @Override
    public Object getItem(int position) {
        return chapterEntries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are flat positions, so they change whenever setVolumes rebuilds the list.
        return position;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View view, ViewGroup container) {
        BookTitleBinder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.book_detail_chapter, container, false);
            holder = new BookTitleBinder(activity);
            view.setTag(holder);
            holder.titleView = (TextView) view.findViewById(R.id.item_title);
            holder.titleView.setTag(holder);
        } else {
            holder = (BookTitleBinder) view.getTag();
        }
        holder.chapterEntry = (ChapterEntry) getItem(position);
        // Only the row whose position equals selectedIndex is styled as selected, so -1 styles
        // none.
        holder.applyStyle(position == selectedIndex);
        
        return view;
    }

    /**
     * Flat rows in display order; ContinueReadingButton reads this list directly to find the
     * last-read chapter.
     */
    List<ChapterEntry> chapterEntries = new ArrayList<ChapterEntry>();
    /**
     * ContinueReadingButton takes the first element of this list as the fallback starting section.
     */
    List<Listing> sections = new ArrayList<Listing>();
    protected List<Catalog> volumes;
}

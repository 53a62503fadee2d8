/*
 * Feeds the offline book screen a sectioned grid of the chapters held in an OfflineBook. setBooks
 * matches each catalog chapter by title against the book's offline chapters and groups the matches
 * by listing. chapterItems is the flat cell list and groups holds the sections. Cells are drawn by
 * DownloadItemView, and each one is unregistered before it is rebound, so the shared progress map
 * only points at bound cells. ContinueReadingListener reads groups and chapterItems directly to
 * pick a chapter, and findGroupTitle maps a chapter back to its section title.
 */
package com.valrarex.app.view.offline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valrarex.app.R;
import com.valrarex.app.util.RefererUtil;
import com.valrarex.app.service.dataobject.offline.OfflineBook;
import com.valrarex.app.service.dataobject.offline.OfflineChapter;
import com.valrarex.app.service.dataobject.offline.OfflineState;
import com.valrarex.app.view.SectionAdapter;
import com.valrarex.catalog.Catalog;
import com.valrarex.catalog.Listing;

import java.util.ArrayList;
import java.util.List;

public class OfflineChapterAdapter extends BaseAdapter implements
        SectionAdapter {
    final OfflineBookDetailActivity activity;

    /**
     * Sections in the same order as chapterItems; each group owns the next chapterCount
     * consecutive items.
     */
    List<VolumeGroup> groups = new ArrayList<VolumeGroup>();

    /**
     * Flat list of every matched chapter, in section order; adapter positions index into it.
     */
    protected List<ChapterItem> chapterItems = new ArrayList<ChapterItem>();

    protected List<Catalog> sourceBooks;

    protected final LayoutInflater inflater;

    protected Context context;

    private OfflineBook book;

    public OfflineChapterAdapter(OfflineBookDetailActivity activity,
            Context context, OfflineBook book) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.book = book;
    }

    @Override
    public int getSectionCount() {
        return groups.size();
    }

    @Override
    public int getItemCountInSection(int section) {
        return groups.get(section).chapterCount;
    }

    /**
     * 分组VIEW
     */
    @Override
    public View getSectionView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;

        // A view that is the activity's header view is never reused as a section header; a new one
        // is inflated in its place.
        if (convertView != null && convertView != activity.headerView) {
            holder = (ItemViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.list_item_section, parent,
                    false);
            holder = new ItemViewHolder(activity);
            holder.titleView = (TextView) convertView
                    .findViewById(android.R.id.text1);
            holder.subtitleView = (TextView) convertView
                    .findViewById(R.id.text2);
            convertView.setTag(holder);
        }

        VolumeGroup group = groups.get(position);
        holder.titleView.setText(group.title);
        holder.subtitleView.setText(group.subtitle);
        return convertView;
    }

    public String findGroupTitle(OfflineChapter chapter) {
        // index is the chapter's position in the flat list, and groupPos is the first flat
        // position of the group being checked.
        int index = 0;
        int groupPos = 0;
        for (ChapterItem item : chapterItems) {
            if (item.chapter == chapter) {
                for (VolumeGroup group : groups) {
                    // Example: with groups of 3 and 2 chapters and the chapter at flat position 4,
                    // the first range 0 to 2 misses, groupPos becomes 3, and the second range 3 to
                    // 4 matches.
                    if (index >= groupPos
                            && index <= groupPos + group.chapterCount - 1) {
                        return group.title;
                    } else {
                        groupPos += group.chapterCount;
                    }
                }
                // Matching is by reference, so a chapter object that is not in chapterItems yields
                // null, as does a position past every group.
                return null;
            }
            index++;
        }
        return null;
    }

    @Override
    public void onItemDetached(View view) {
    }

    public void setBooks(List<Catalog> bks) {
        sourceBooks = bks;
        chapterItems.clear();
        groups.clear();

        for (Catalog b : bks) {
            boolean isHttp = RefererUtil.isHttpList(b.getTags());
            for (Listing v : b.getSections()) {
                int groupCount = 0;
                boolean hasReferer = false;
                // index counts every entry of the listing, offline or not, so item.index is the
                // chapter's position in the full listing. With entries A, B and C and only B and C
                // offline, the items get 1 and 2.
                int index = 0;
                boolean hasChapter = false;
                for (com.valrarex.catalog.Chapter c : v.getEntries()) {
                    // Lookup is by chapter title; an entry with no offline chapter adds no cell
                    // but still advances index.
                    OfflineChapter offlineChapter = book.offlineChapters.get(c.getTitle());
                    if (offlineChapter != null) {
                        ChapterItem item = new ChapterItem(activity);
                        item.listing = v;
                        item.index = index;
                        item.hasReferer = RefererUtil.listContainsUrl(isHttp,
                                b.getTags(), c);
                        item.chapter = offlineChapter;
                        if (item.hasReferer) {
                            hasReferer = true;
                        }
                        chapterItems.add(item);
                        hasChapter = true;
                        groupCount++;
                    }
                    index++;
                }
                // A listing with no offline chapter produces no section.
                if (hasChapter) {
                    VolumeGroup group = new VolumeGroup(activity);
                    group.title = v.getName();
                    group.chapterCount = groupCount;
                    group.listing = v;
                    // The catalog's ISBN becomes the subtitle only if at least one chapter in the
                    // group has a referer.
                    if (hasReferer) {
                        group.subtitle = b.getIsbn();
                    } else {
                        group.subtitle = null;
                    }
                    groups.add(group);
                }
            }
        }

        // notify
        notifyDataSetChanged();
    }

    @Override
    public void onHeaderDetached(View view) {
    }

    public boolean hasDownloading() {
        for (ChapterItem item : chapterItems) {
            if (item.chapter.getState() == OfflineState.DOWNLOADING) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getCount() {
        return chapterItems.size();
    }

    @Override
    public Object getItem(int position) {
        return chapterItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        DownloadItemView holder;
        if (view == null) {
            view = inflater.inflate(R.layout.download_grid_item, parent, false);
            holder = new DownloadItemView();
            view.setTag(holder);
            holder.textView = (TextView) view.findViewById(R.id.grid_cell);
            holder.textView.setTag(holder);
        } else {
            holder = (DownloadItemView) view.getTag();
        }
        // Takes the recycled cell out of the progress map before it shows another chapter; bind
        // re-registers it under the new page URI if that chapter is unfinished.
        holder.unregister();
        holder.item = (ChapterItem) this.getItem(position);
        holder.bind();

        return view;
    }
}

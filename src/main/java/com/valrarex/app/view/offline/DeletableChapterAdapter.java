/*
 * Feeds the delete screen a sectioned grid of downloaded chapters. setBooks walks every catalog,
 * listing and chapter of a BookMeta and keeps only the chapters that OfflineManager reports as
 * downloaded. From them it builds a flat chapter list for the grid and a list of volumes as
 * sections. Both lists are filled in one pass in the same order, so the sum of
 * getItemCountInSection over all sections equals getCount. Section and cell views are recycled
 * through holders stored as view tags.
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
import com.valrarex.app.service.OfflineManager;
import com.valrarex.app.view.SectionAdapter;
import com.valrarex.catalog.BookMeta;
import com.valrarex.catalog.Catalog;
import com.valrarex.catalog.Listing;

import java.util.ArrayList;
import java.util.List;

public class DeletableChapterAdapter extends BaseAdapter implements
        SectionAdapter {
    final OfflineChapterDeleteActivity activity;

    private String volumeTitleFormat;

    /**
     * Flat list of every kept chapter, in section order; adapter positions index into it.
     */
    private List<DeletableChapter> chapters = new ArrayList<DeletableChapter>();
    
    private List<Catalog> books;

    /**
     * Only volumes with at least one downloaded chapter; section positions index into it.
     */
    private List<DeletableVolume> volumes = new ArrayList<DeletableVolume>();

    private final LayoutInflater inflater;

    private Context context;

    public DeletableChapterAdapter(OfflineChapterDeleteActivity activity,
            Context context) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        volumeTitleFormat = context
                .getString(R.string.offline_delete_volume_name);
    }

    @Override
    public int getSectionCount() {
        return volumes.size();
    }

    @Override
    public int getItemCountInSection(int section) {
        return volumes.get(section).chapters.size();
    }

    /**
     * 分组VIEW
     */
    @Override
    public View getSectionView(int position, View convertView, ViewGroup parent) {
        DeletableVolumeHolder holder;

        // A freshly inflated header gets a new holder stored in its tag; a recycled header reuses
        // the holder it already carries.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_section, parent,
                    false);
            holder = new DeletableVolumeHolder(activity);
            holder.titleView = (TextView) convertView
                    .findViewById(android.R.id.text1);
            holder.subtitleView = (TextView) convertView
                    .findViewById(R.id.text2);
            convertView.setTag(holder);
        } else {
            holder = (DeletableVolumeHolder) convertView.getTag();
        }

        DeletableVolume delVolume = volumes.get(position);
        // volumeTitleFormat comes from a string resource and takes the volume name as its format
        // argument.
        String title = String.format(volumeTitleFormat,
                delVolume.volume.getName());
        holder.volume = delVolume;
        holder.titleView.setText(title);
        // Clears any subtitle left on a recycled header view.
        holder.subtitleView.setText(null);
        return convertView;
    }

    @Override
    public void onItemDetached(View view) {
    }

    public void setBooks(BookMeta bookMeta) {
        this.books = bookMeta.getChapters();
        chapters.clear();
        volumes.clear();

        OfflineManager manager = OfflineManager.getInstance();
        // getAuthor is used as the key for OfflineManager book lookups, the same key
        // OfflinePageListFragment passes to getBook.
        String bookUri = bookMeta.getAuthor();
        for (Catalog b : books) {
            // Computed once per catalog and passed to the per-chapter readability check below.
            boolean isHttp = RefererUtil.isHttpList(b.getTags());
            for (Listing volume : b.getSections()) {
                DeletableVolume dv = new DeletableVolume(activity);
                dv.book = b;
                dv.volume = volume;
                boolean hasDownloaded = false;
                for (com.valrarex.catalog.Chapter c : volume.getEntries()) {
                    // Chapters not reported as downloaded under this book key are skipped, so they
                    // never appear as cells.
                    if (manager.hasChapter(bookUri, c.getTitle())) {
                        DeletableChapter dc = new DeletableChapter(activity);
                        dc.chapter = c;
                        dc.book = b;
                        dc.readable = RefererUtil.listContainsUrl(isHttp,
                                b.getTags(), c);
                        dc.selected = false;
                        dv.chapters.add(dc);
                        chapters.add(dc);
                        hasDownloaded = true;
                    }
                }
                // A volume with no downloaded chapters is dropped, which keeps empty sections out
                // of the grid.
                if(hasDownloaded) {
                    volumes.add(dv);
                }
            }
        }

        // notify
        notifyDataSetChanged();
    }

    @Override
    public void onHeaderDetached(View view) {
    }

    @Override
    public int getCount() {
        return chapters.size();
    }

    @Override
    public Object getItem(int position) {
        return chapters.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        DeletableChapterHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.download_grid_item, parent, false);
            holder = new DeletableChapterHolder(activity);
            // The holder is set as the tag of both the cell view and its text view, so either one
            // can reach it.
            view.setTag(holder);
            holder.textView = (TextView) view.findViewById(R.id.grid_cell);
            holder.textView.setTag(holder);
        } else {
            holder = (DeletableChapterHolder) view.getTag();
        }
        // getItem returns the flat-list chapter at this position, and bind then redraws the cell
        // from that chapter's flags.
        holder.chapter = (DeletableChapter) this.getItem(position);
        holder.bind();

        return view;
    }
}

/*
 * A sectioned chapter list for choosing chapters to keep offline. setBook builds one OfflineVolume
 * per Listing of every Catalog and one OfflineChapterItem per chapter. Each item goes both into
 * its group's chapters and into the flat chapterItems list, so one object backs both the section
 * and the row at its flat position. Headers are drawn from volumeGroups through
 * OfflineVolumeHolder, and rows from chapterItems through OfflineChapterHolder, which styles each
 * row from the item's flags.
 */
package com.valrarex.app.view.book;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valrarex.app.R;
import com.valrarex.app.service.OfflineManager;
import com.valrarex.app.util.RefererUtil;
import com.valrarex.app.view.SectionAdapter;
import com.valrarex.catalog.BookMeta;
import com.valrarex.catalog.Catalog;
import com.valrarex.catalog.Chapter;
import com.valrarex.catalog.Listing;

import java.util.ArrayList;
import java.util.List;

public class BookOfflineAdapter extends BaseAdapter implements SectionAdapter {
    private final LayoutInflater inflater;
    private Context context;
    final BookOfflineActivity activity;

    /**
     * 分组部分的标题
     */
    private String[] volumeLabels = null;

    public BookOfflineAdapter(BookOfflineActivity activity, Context context) {
        super();
        this.activity = activity;
        inflater = LayoutInflater.from(context);
        this.context = context;
        // The format string is read once here; getSectionView fills it with each Listing's name.
        sectionFormat = context.getString(R.string.offline_download_progress_fmt);
    }

    @Override
    public int getSectionCount() {
        return volumeGroups.size();
    }

    @Override
    public int getItemCountInSection(int section) {
        // The same items are added to both lists, so the group sizes add up to getCount().
        return volumeGroups.get(section).chapters.size();
    }

    @Override
    public View getSectionView(int section, View view, ViewGroup container) {
        OfflineVolumeHolder holder;
        // A recycled header brings its holder back through the tag; only a fresh inflate looks up
        // the views.
        if (view == null) {
            view = inflater.inflate(R.layout.book_detail_section, container, false);
            holder = new OfflineVolumeHolder(activity);
            holder.title = (TextView) view.findViewById(android.R.id.text1);
            holder.subtitle = (TextView) view.findViewById(R.id.text_more);
            // optimize for list scrolling
            view.setTag(holder);
        } else {
            holder = (OfflineVolumeHolder) view.getTag();
        }
        OfflineVolume infoSection = volumeGroups.get(section);
        String title = String.format(sectionFormat,
                infoSection.section.getName());
        // The group is kept in the holder so code that has only the header view can reach its
        // OfflineVolume.
        holder.volume = infoSection;
        holder.title.setText(title);
        // 分组右侧的标题(URL)
        if (volumeLabels != null) {
            holder.subtitle.setText(volumeLabels[section]);
        } else {
            holder.subtitle.setText(null);
        }
        return view;
    }

    /**
     * 设置章节列表
     */
    public void setBook(BookMeta book) {
        // Both lists are cleared first, so calling this again replaces every row. isCached is
        // looked up in OfflineManager using the book's getAuthor() value and each chapter's
        // getTitle().
        this.volumeList = book.getChapters();
        // 清空列表中已有的数据
        chapterItems.clear();
        volumeGroups.clear();
        // 取分组(Volume)对应的URL
        volumeLabels = RefererUtil.pickUrls(volumeList);
        OfflineManager offlineMgr = OfflineManager.getInstance();
        String bookId = book.getAuthor();
        for (Catalog vinfo : volumeList) {
            // Checked once per volume and passed with each chapter, as in
            // BookDetailAdapter.setVolumes.
            boolean hasHttp = RefererUtil.isHttpList(vinfo.getTags());
            for (Listing section : vinfo.getSections()) {
                OfflineVolume volumeGroup = new OfflineVolume(activity);
                volumeGroup.volume = vinfo;
                volumeGroup.section = section;
                volumeGroups.add(volumeGroup);

                for (Chapter chapter : section.getEntries()) {
                    OfflineChapterItem chapterItem = new OfflineChapterItem(activity);
                    chapterItem.chapter = chapter;
                    chapterItem.volume = vinfo;
                    chapterItem.isCurrent = RefererUtil.listContainsUrl(hasHttp,
                            vinfo.getTags(), chapter);
                    // 如果该文件已经下载, 显示对勾符号
                    chapterItem.isCached = offlineMgr.hasChapter(bookId, chapter.getTitle());
                    // Every item starts unselected; because the objects are shared, a later
                    // selection change shows in both the group and the flat list.
                    chapterItem.isSelected = false;
                    volumeGroup.chapters.add(chapterItem);
                    chapterItems.add(chapterItem);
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
        return chapterItems.size();
    }

    @Override
    public Object getItem(int position) {
        return chapterItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are flat positions, so they change when setBook rebuilds the list.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup container) {
        OfflineChapterHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.book_detail_chapter, container, false);
            holder = new OfflineChapterHolder(activity);
            view.setTag(holder);
            holder.label = (TextView) view.findViewById(R.id.item_title);
            holder.label.setTag(holder);

        } else {
            holder = (OfflineChapterHolder) view.getTag();
        }
        holder.item = (OfflineChapterItem) getItem(position);
        // All styling is recomputed from the item on each bind, so a recycled row keeps nothing
        // from its previous chapter.
        holder.updateView();
        return view;
    }
    
    private String sectionFormat;
    /**
     * Rows in display order; these are the same objects as in each OfflineVolume's chapters.
     */
    private List<OfflineChapterItem> chapterItems = new ArrayList<OfflineChapterItem>();
    /**
     * One group per Listing, in Catalog then Listing order; the position here is the section
     * index.
     */
    private List<OfflineVolume> volumeGroups = new ArrayList<OfflineVolume>();
    private List<Catalog> volumeList;
}

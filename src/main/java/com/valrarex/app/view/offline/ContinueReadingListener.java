/*
 * Drives the continue-reading label on the offline book screen. It looks for the history's chapter
 * URI among the adapter's chapter items and shows where reading stopped. On a tap it opens
 * LoadingActivity on that chapter or, when nothing matched, on a chapter from the first volume
 * group. The fields volume, chapterIndex and chapter carry the choice from updateContinueText to
 * startReading. The constructor reads the adapter's items at once, so an adapter that is still
 * empty then yields no match.
 */
package com.valrarex.app.view.offline;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valrarex.app.R;
import com.valrarex.app.service.BookService;
import com.valrarex.app.service.dataobject.offline.OfflineChapter;
import com.valrarex.app.view.book.LoadingActivity;
import com.valrarex.catalog.Listing;

class ContinueReadingListener implements View.OnClickListener {
    final OfflineBookDetailActivity activity;

    /**
     * Listing of the chosen chapter, or null when no history chapter was found; startReading
     * treats null as having no history to resume.
     */
    Listing volume;

    int chapterIndex;

    OfflineChapter chapter;

    TextView continueText;

    public ContinueReadingListener(OfflineBookDetailActivity activity,
            View view) {
        super();
        this.activity = activity;
        volume = null;
        continueText = (TextView) view.findViewById(R.id.continue_reading);
        continueText.setOnClickListener(this);
        updateContinueText();
    }

    public void updateContinueText() {
        // Without a chapter URI in the current history, the label offers a fresh start instead of
        // a position.
        if (BookService.currentHistory.chapterURI != null){
           String chapterName = null;
           volume = null;
           // Reset on each call so a match from an earlier call does not survive. If no item's
           // page URI equals the history's, volume stays null and the label keeps its previous
           // text.
           chapterIndex = -1;
           for (ChapterItem item : activity.chapterAdapter.chapterItems) {
              chapterName = item.chapter.num;
              String src = item.chapter.pageUri;
              if (BookService.currentHistory.chapterURI.equals(src)) {
                 volume = item.listing;
                 chapter = item.chapter;
                 chapterIndex = item.index;
                 break;
              }
           }
           if (volume != null) {
              // The saved page position is shown one-based, so a history at pagePos 0 appears as
              // page 1.
              String readText = activity.getString(R.string.continue_reading_last, 
                    BookService.bookTypeLabel(volume.getKind()), chapterName, BookService.currentHistory.pagePos + 1);
              continueText.setText(readText);
              continueText.setTextColor(activity.getResources()
                     .getColor(R.color.newblue));
           }
        }else {
            continueText.setText(R.string.continue_reading_new);
        }
    }

    public void startReading() {
        if (activity.chapterAdapter.groups.size() <= 0) {
            Toast.makeText(activity, R.string.err_offline_no_readable, Toast.LENGTH_SHORT).show();
            // No readable
            return;
        }
        // A match found by updateContinueText skips this block and opens the history chapter.
        if (volume == null) {
           // no history yet: pick a chapter from the first group
           VolumeGroup firstGroup = activity.chapterAdapter.groups.get(0);
           // The first group's items open chapterItems, so position chapterCount - 1 is that
           // group's last offline chapter; a first group of 3 items picks position 2.
           ChapterItem firstChapter = activity.chapterAdapter.chapterItems.get(firstGroup.chapterCount - 1);
           volume = firstGroup.listing;
           chapterIndex = firstChapter.index;
           chapter = firstChapter.chapter;
        }
        // Only a chapter whose file check passes is opened; otherwise a toast says the download is
        // not ready.
        if (chapter.checkFile()) {
            LoadingActivity.start(volume, chapterIndex, chapter.loadPBFile(), activity);
        } else {
            Toast.makeText(activity, R.string.err_offline_download_unready, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        startReading();
    }
}

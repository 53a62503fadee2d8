/*
 * Moves the reader between chapters of the current volume using only downloaded files.
 * loadNextChapter and loadPrevChapter look up the neighbouring entry by title in the
 * OfflineManager book for the current book and switch to it only when its file check passes. A
 * switch updates BookService's chapter index and content, resets to page 0, rebuilds page states,
 * records history and scrolls the list to the top. Otherwise a toast says why nothing moved. After
 * the base setup, every page state is marked loadable.
 */
package com.valrarex.app.view.offline;

import android.widget.Toast;

import com.valrarex.app.R;
import com.valrarex.app.util.AppVars;
import com.valrarex.app.service.BookService;
import com.valrarex.app.service.HistoryManager;
import com.valrarex.app.service.OfflineManager;
import com.valrarex.app.service.dataobject.offline.OfflineChapter;
import com.valrarex.app.view.book.PageListFragment;

import java.util.List;

public class OfflinePageListFragment extends PageListFragment {

    @Override
    protected void loadNextChapter() {
        int currentChapterIndex = BookService.getChapterIndex();
        List<com.valrarex.catalog.Chapter> allChapters = BookService
                .getCurrentVolume().getEntries();
        // With 5 entries and current index 4, the check 4 < 4 fails and the reach-bottom toast
        // shows; at index 3 the reader moves to entry 4.
        if (currentChapterIndex < allChapters.size() - 1) {
            OfflineChapter offlineChapter = OfflineManager.getInstance()
                    .getBook(BookService.getCurrentBook().getAuthor()).offlineChapters
                    .get(allChapters.get(currentChapterIndex + 1).getTitle());
            // A missing record or a failed file check leaves the index untouched and only warns,
            // naming the volume and the next chapter's id.
            if (offlineChapter != null && offlineChapter.checkFile()) {
                currentChapterIndex++;
                // The index and chapter are stored in BookService before page states are rebuilt
                // from picLoader's page count, and before history is recorded from
                // BookService.currentHistory.
                BookService.setChapterIndex(currentChapterIndex);
                BookService.setChapter(offlineChapter.loadPBFile());
                PageListFragment.setCurrentPage(0);
                PageListFragment.resetPageState();
                this.initPageStates(picLoader.getPageCount());
                HistoryManager.getInstance().recordHistory(BookService.currentHistory);
                adapter.notifyDataSetChanged();
                // Returns the list to its first position, matching the current page reset to 0.
                listView.setPosition(0);
            } else {
                String warning = getString(
                        R.string.offline_load_warning,
                        new Object[] { BookService.getCurrentVolumeName(),
                                allChapters.get(currentChapterIndex + 1)
                                        .getChapterId() });
                // Falls back to the application context when getActivity returns null.
                Toast.makeText(getActivity() == null ? AppVars.appContext : getActivity(),
                        warning, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity() == null ? AppVars.appContext : getActivity(),
                    R.string.title_reach_bottom, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void loadPrevChapter() {
        int currentChapterIndex = BookService.getChapterIndex();
        // Index 0 is the first entry, so there is nothing before it and the reach-top toast shows.
        if (currentChapterIndex > 0) {
            List<com.valrarex.catalog.Chapter> allChapters = BookService
                    .getCurrentVolume().getEntries();
            OfflineChapter offlineChapter = OfflineManager.getInstance()
                    .getBook(BookService.getCurrentBook().getAuthor()).offlineChapters
                    .get(allChapters.get(currentChapterIndex - 1).getTitle());
            // Mirrors loadNextChapter, one entry back.
            if (offlineChapter != null && offlineChapter.checkFile()) {
                currentChapterIndex--;
                BookService.setChapterIndex(currentChapterIndex);
                BookService.setChapter(offlineChapter.loadPBFile());
                PageListFragment.setCurrentPage(0);
                PageListFragment.resetPageState();
                this.initPageStates(picLoader.getPageCount());
                HistoryManager.getInstance().recordHistory(BookService.currentHistory);
                adapter.notifyDataSetChanged();
                listView.setPosition(0);
            } else {
                String warning = getString(
                        R.string.offline_load_warning,
                        new Object[] { BookService.getCurrentVolumeName(),
                                allChapters.get(currentChapterIndex - 1)
                                        .getChapterId() });
                Toast.makeText(getActivity(), warning, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity() == null ? AppVars.appContext : getActivity(),
                    R.string.title_reach_top, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void initPageStates(int pageCount) {
        super.initPageStates(pageCount);
        // Runs after the base setup, so every page ends up loadable whatever the base set.
        this.setAllLoadable(true);
    }
}

/*
 * Takes the result of a chapter load for the header or footer view it wraps and shows the load's
 * state there. On success it replaces the current chapter, evicts the old chapter's cached images,
 * restarts downloads from page 0 and saves history. On failure it shows a message for the error.
 * Either way both of the fragment's chapter loaders are cleared, which lets the next tap start
 * another load.
 */
package com.valrarex.app.view.book;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valrarex.app.R;
import com.valrarex.app.loader.DownloadError;
import com.valrarex.app.loader.PageCallback;
import com.valrarex.app.service.BookService;
import com.valrarex.app.service.HistoryManager;
import com.valrarex.app.service.ImageLRUCache;
import com.valrarex.app.util.Logger;
import com.valrarex.catalog.PageEntry;
import com.valrarex.catalog.Library;

import java.util.List;

class PagesLoaderCallback implements PageCallback<Library> {
	final PageListFragment fragment;
  TextView messageText;
  ProgressBar progressBar;
  CharSequence defaultText;
  View view;

  public PagesLoaderCallback(PageListFragment fragment, View view) {
		this.fragment = fragment;
    this.view = view;
    progressBar = (ProgressBar) view.findViewById(R.id.common_horizontal_progressbar_pb);
    progressBar.setMax(100);
    messageText = (TextView) view.findViewById(R.id.list_item_header_tv);
  }

  public void cancel() {
  }

  @Override
  public void onSuccess(Library library) {
    if (library != null) {
      if (fragment.debug) {
        Logger.debugFormat("PagesLoaderCallback.onFinish", "pages count:%s", library.getBooks().size());
      }
      // The old chapter's pages are read before setChapter replaces it, so their cached images can be
      // evicted.
      List<PageEntry> list = BookService.getCurrentChapter().getBooks();
      BookService.setChapter(library);
      // The list is reset and downloads are cancelled before the states are rebuilt. The position
      // is set to 0 before initTasks(0), so display and download order both begin at the first
      // page.
      fragment.listView.reset();
      for (PageEntry page : list) {
        ImageLRUCache.getInstance().remove(page.getTitle());
      }
      fragment.picLoader.cancelAll();
      fragment.callback.showPage(0);
      fragment.callback.updateClock();
      fragment.initPageStates(fragment.picLoader.getPageCount());
      fragment.listView.setPosition(0);
      fragment.picLoader.initTasks(0);
      HistoryManager.getInstance().recordHistory(BookService.currentHistory);
      // defaultText was saved by addHeader or addFooter, so the view reverts to its prompt.
      messageText.setText(defaultText);
      progressBar.setProgress(100);
      progressBar.setVisibility(View.INVISIBLE);
      messageText.setVisibility(View.VISIBLE);
    } else {
      // A null result is reported as a missing file.
      onError(library, DownloadError.FILE_NOT_FOUND);
    }
    fragment.prevLoader = null;
    fragment.nextLoader = null;
  }

  @Override
  public boolean onError(Library library, DownloadError e) {
    // Both missing-file cases show the end text, and unknown errors fall back to the network
    // message. It returns false in every case.
    switch(e) {
      case FILE_MISSING:
      case FILE_NOT_FOUND:
        messageText.setText(R.string.list_item_header_end);
        break;
      case NETWORK_FAIL:
        messageText.setText(R.string.list_item_header_network_err);
        break;
      case DISK_FULL:
        messageText.setText(R.string.disk_full);
        break;
      case SERVER_ERROR:
        messageText.setText(R.string.list_item_header_server_err);
        break;
      default:
        messageText.setText(R.string.list_item_header_network_err);
        break;
        }
    messageText.setVisibility(View.VISIBLE);
    progressBar.setVisibility(View.INVISIBLE);
    fragment.prevLoader = null;
    fragment.nextLoader = null;
    return false;
  }
}

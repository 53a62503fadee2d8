/*
 * Handles progress and results of page downloads for the fragment. Each callback maps the url to a
 * position with picLoader.indexOfPage and does nothing for a negative index. A finished download
 * marks the page loadable and, if its row is visible, starts its image. A failure stores a
 * message, redraws the row and may report the chapter through BookService.reportPageNotFound once
 * enough pages fail.
 */
package com.valrarex.app.view.book;

import android.view.View;

import com.valrarex.app.R;
import com.valrarex.app.loader.DownloadError;
import com.valrarex.app.loader.ImageLoader;
import com.valrarex.app.loader.PageCallback;
import com.valrarex.app.loader.ProgressListener;
import com.valrarex.app.service.BookService;
import com.valrarex.app.util.Logger;
import com.valrarex.catalog.PageEntry;

public class PicLoaderCallback implements PageCallback<String>, ProgressListener<String> {
	final PageListFragment fragment;
	/**
	 * Set once a chapter is reported, so reporting happens at most once until initPageStates
	 * clears it.
	 */
	public boolean errorLimitReached;

	public PicLoaderCallback(PageListFragment fragment) {
		this.fragment = fragment;
		errorLimitReached = false;
	}

	/**
	 * Only visible rows are drawn; other pages keep their counts in pageStates until bound.
	 */
	private void updateProgress(int pos) {
		PageViewHolder holder = fragment.findHolder(pos);
		if (holder != null) {
			{
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.progressBar.setProgress(fragment.pageStates[pos].progress);
				holder.progressBar.setMax((int) fragment.pageStates[pos].maxProgress);
			}
		}
	}

	/**
	 * Only a server error or missing file triggers a check, but every page holding an error
	 * message is counted. The rules are tested after each page, and the first rule met reports and
	 * ends the loop. It reports when pages 0 to 2 all failed, 3 of 10 pages fail (0.3, needs over
	 * 8 pages), 3 of 6 fail (0.5, needs over 5), or more than 10 fail.
	 */
	private void checkErrorThreshold(DownloadError e) {
		if (!errorLimitReached
				&& (e == DownloadError.SERVER_ERROR || e == DownloadError.FILE_NOT_FOUND)) {
			float errorCount = 0;
			for (int i = 0; i < fragment.pageStates.length && !errorLimitReached; i++) {
				if (fragment.pageStates[i].errorMessage != null) {
					errorCount++;
				}
				if (i == 2 && errorCount == 3) {
					BookService
							.reportPageNotFound(
									BookService.getCurrentBook().getAuthor(),
									BookService.getCurrentChapter().getLocale());
					errorLimitReached = true;
				} else if (fragment.pageStates.length > 8
						&& errorCount / fragment.pageStates.length >= 0.3) {
					BookService
							.reportPageNotFound(
									BookService.getCurrentBook().getAuthor(),
									BookService.getCurrentChapter().getLocale());
					errorLimitReached = true;
				} else if (fragment.pageStates.length > 5
						&& errorCount / fragment.pageStates.length >= 0.5) {
					BookService
							.reportPageNotFound(
									BookService.getCurrentBook().getAuthor(),
									BookService.getCurrentChapter().getLocale());
					errorLimitReached = true;
				} else if (errorCount > 10) {
					BookService
							.reportPageNotFound(
									BookService.getCurrentBook().getAuthor(),
									BookService.getCurrentChapter().getLocale());
					errorLimitReached = true;
				}
			}
		}
	}

	@Override
	public void onSuccess(String url) {
		int p = fragment.picLoader.indexOfPage(url);
		if (fragment.debug) {
			Logger.debugFormat("PicLoaderCallback.onFinish", "pos:" + p
					+ ",url:" + url);
		}
		if (p >= 0) {
			// Clearing the state and enabling loads lets getView start the image later, even if
			// the row isn't visible now.
			fragment.pageStates[p].maxProgress = 0;
			fragment.pageStates[p].progress = 0;
			fragment.pageStates[p].errorMessage = null;
			fragment.pageStates[p].loadEnabled = true;
			PageViewHolder holder = fragment.findHolder(p);
			if (holder != null) {
				PageEntry page = fragment.picLoader.getPage(p);
				// The page's author is passed as the referer for the image request.
				fragment.loadPageImage(holder, url, page.getAuthor());
			}
		}
	}

	@Override
	public boolean onError(String url, DownloadError e) {
		int p = fragment.picLoader.indexOfPage(url);
		if (p >= 0) {
			fragment.pageStates[p].maxProgress = 0;
			fragment.pageStates[p].progress = 0;
			// Disabled loads keep getView from starting an image for the failed page until a retry
			// succeeds.
			fragment.pageStates[p].loadEnabled = false;
			switch(e) {
				case FILE_NOT_FOUND:
					fragment.pageStates[p].errorMessage = fragment.getString(R.string.notfound);
					break;
				case NETWORK_FAIL:
					fragment.pageStates[p].errorMessage = fragment.getString(R.string.network_error);
					break;
				case DISK_FULL:
					fragment.pageStates[p].errorMessage = fragment.getString(R.string.disk_full);
					break;
				case SERVER_ERROR:
					fragment.pageStates[p].errorMessage = fragment.getString(R.string.servererr);
					break;
				default:
					fragment.pageStates[p].errorMessage = fragment.getString(R.string.network_error);
					break;			
			}
			PageViewHolder holder = fragment.findHolder(p);
			if (holder != null) {
				// A pending image load is cancelled so it can't replace the error view that
				// bindPage draws.
				ImageLoader loader = (ImageLoader) holder.pageImage.getTag();
				if (loader != null) {
					loader.cancel();
				}
				fragment.bindPage(p, holder);
			}

      // Runs for every error; checkErrorThreshold itself filters by error type.
      checkErrorThreshold(e);
		}
		return true;
	}

	@Override
	public void onProgressChanged(String url, int inc) {
    int p = fragment.picLoader.indexOfPage(url);
    PageLoadState state = null;
    if (p >= 0) {
      state = fragment.pageStates[p];
      state.progress += inc;
      updateProgress(p);
    }
    if (inc <= 0) {
      Logger.errorFormat("PicLoaderCallback.onProgress", "[err]inc value:%s,pos:%s,url:%s",
                         inc, p, url);
    } else if (state != null && state.progress > state.maxProgress && state.maxProgress > 0) {
      Logger.errorFormat("PicLoaderCallback.onProgress", "[err]value,curr:%s,max:%s,poss:%s,url:%s",
                         state.progress, state.maxProgress, p, url);
    }
	}

	@Override
	public void onProgress(String url, int total) {
		int p = fragment.picLoader.indexOfPage(url);
		if (p >= 0) {
			fragment.pageStates[p].maxProgress = total;
			fragment.pageStates[p].progress = 0;
			updateProgress(p);
		}
	}
}

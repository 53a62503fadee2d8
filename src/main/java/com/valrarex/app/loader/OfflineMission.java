/*
 * Runs a background loop that takes chapters from OfflineManager one at a time, fetches each
 * chapter's page list and downloads the pages with a pool of OfflineTask workers. Workers claim
 * pages through nextPendingPage and report through updatePageProgress and onPageDone, which feed
 * the chapter's progress. The mission thread waits for all workers before deciding whether the
 * chapter finished, paused or failed. Pause requests arrive through volatile flags that
 * shouldContinue reads, and results reach the listeners as messages handled on the main looper.
 */
package com.valrarex.app.loader;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.valrarex.catalog.PageEntry;
import com.valrarex.catalog.Library;
import com.valrarex.app.service.BookService;
import com.valrarex.app.service.OfflineManager;
import com.valrarex.app.service.dataobject.offline.OfflineChapter;
import com.valrarex.app.service.dataobject.offline.OfflinePage;
import com.valrarex.app.service.dataobject.offline.OfflineState;
import com.valrarex.app.util.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Downloads offline chapters one after another on a background thread.
 */
public class OfflineMission extends Handler implements Runnable {
	public ProgressListener<OfflineChapter> chapterListener;
	public PageCallback<OfflineChapter> finishListener;
	/**
	 * 需要下载的章节
	 */
	private OfflineChapter currentChapter;
	private OfflineChapter nextChapter;
	/**
	 * 目前正在处理的章节中所有的页面
	 */
	private List<OfflinePage> pages = new ArrayList<OfflinePage>();
	/**
	 * 目前正在处理的章节中所有的页面的实时Progress
	 */
	private Map<OfflinePage, Integer> pageProgress = new HashMap<OfflinePage, Integer>();
	/**
	 * 当前正在工作的线程
	 */
	private List<OfflineTask> workers = new ArrayList<OfflineTask>();

	private int downloadedProgress = 0;

	private volatile boolean paused = false;
	private volatile boolean stopped = false;
	public Date startTime = null;

	public OfflineMission() {
		super(Looper.getMainLooper());
	}

	public void start() {
		new Thread(this).start();
	}

	/**
	 * Matches the argument against the chapter's pageUri. It sets both the PAUSE state and the
	 * paused flag, and run uses these to settle the chapter.
	 */
	public void pauseChapter(String chapterTitle) {
		if (currentChapter != null && currentChapter.pageUri.equals(chapterTitle)) {
			currentChapter.setState(OfflineState.PAUSE);
			this.paused = true;
		}
	}

	public void cancelBook(String bookTitle) {
		if (currentChapter != null && currentChapter.book.bookUri.equals(bookTitle)) {
			// Only the flag is set; run decides the chapter's state afterwards.
			this.paused = true;
		}
	}

	/**
	 * Blocks the mission thread until the loader returns. A null result or an interrupt marks the
	 * chapter ERROR and returns null, so downloadChapter skips the pages.
	 */
	private Library requestPageInfo(String bookUri, String pageUri) {
		String pagesUrl = BookService.buildPagesUrl(bookUri, pageUri);
		ProtobufLoader<Library> loader = new ProtobufLoader<Library>(pagesUrl);
		loader.useCache = false;
		loader.callback = null;
		loader.clazz = Library.class;
		loader.unzip = true;
		loader.startLoad();
		Library result;
		try {
			result = loader.awaitResult();
			if (result == null) {
				currentChapter.setState(OfflineState.ERROR);
				currentChapter.errorType = loader.errorType;
			}
		} catch (InterruptedException e) {
			currentChapter.setState(OfflineState.ERROR);
			currentChapter.errorType = DownloadError.OTHER;
			result = null;
			Logger.logFatal("OffLineMission.downloadPageInfo", "error", e);
		}
		return result;
	}

	private void sendProgress(int increase) {
		Message msg = this.obtainMessage(20, increase, 0);
		msg.obj = currentChapter;
		sendMessage(msg);
	}

	private void onChapterFinished() {
		currentChapter.setState(OfflineState.FINISH);
		currentChapter.book.save();
		Message msg = this.obtainMessage(30);
		msg.obj = currentChapter;
		sendMessage(msg);
	}

	private void onChapterFailed() {
		currentChapter.setState(OfflineState.ERROR);
		currentChapter.book.save();
		Message msg = this.obtainMessage(40);
		msg.obj = currentChapter;
		sendMessage(msg);
	}

	private void onChapterStart() {
		Message msg = this.obtainMessage(10);
		msg.obj = currentChapter;
		sendMessage(msg);
	}

	private void downloadChapter() {
		// The progress counters and per-page map are reset for each chapter so the last chapter's
		// totals don't carry over.
		currentChapter.progress = 0;
		this.downloadedProgress = 0;
		pageProgress.clear();
		Library library = this.requestPageInfo(currentChapter.book.bookUri, currentChapter.pageUri);
		if (library != null) {
			// Each entry in the library is one page; the fields of PageEntry carry the page URL,
			// referer, size and MD5.
			currentChapter.pageCount = library.getBooks().size();
			if (chapterListener != null) {
				onChapterStart();
			}
			pages.clear();
			int index = 1;
			OfflinePage page = null;
			// Page indexes start at 1 and follow the library's order. A missing timestamp becomes
			// a file size of 0.
			for (PageEntry book : library.getBooks()) {
				page = new OfflinePage();
				page.url = book.getTitle();
				page.referer = book.getAuthor();
				page.fileSize = book.getTimestamp() == null ? 0 : book.getTimestamp();
				page.fileMD5 = book.getCoverUrl();
				page.chapter = currentChapter;
				page.index = index;
				pages.add(page);
				index++;
			}
			downloadPages();
			// The page list is saved only if, after all workers end, the chapter is still
			// DOWNLOADING and neither paused nor stopped.
			if (shouldContinue()) {
				currentChapter.savePBFile(library);
			}
		}
	}

	private void downloadPages() {
		OfflineTask worker = null;
		// Starts workers up to the manager's thread limit; with a limit of 3, three OfflineTask
		// threads share the page list. workers is cleared at the end, so each chapter gets a fresh
		// set.
		for (int i = workers.size(); i < OfflineManager.getInstance().getMaxThreads(); i++) {
			worker = new OfflineTask(this);
			worker.start();
			workers.add(worker);
		}
		// Waiting in list order is enough, since every worker must finish before this returns. An
		// interrupt marks the chapter ERROR but still waits for the remaining workers.
		for (OfflineTask item : workers) {
			try {
				item.awaitFinish();
			} catch (InterruptedException e) {
				currentChapter.setState(OfflineState.ERROR);
				currentChapter.errorType = DownloadError.OTHER;
				Logger.logFatal("OffLineMission.downloadPage", "error", e);
			}
		}
		workers.clear();
	}

	/**
	 * Adds up each page's percentage and divides the growth since the last report by the page
	 * count. Example: with 4 pages, going from 0 to 200 gives 50. Gains of 1 or less are not
	 * reported, and downloadedProgress is not moved, so small gains build up until one is large
	 * enough.
	 */
	private void updateProgress() {
		int newDownload = 0;
		for (Integer progress : pageProgress.values()) {
			if (progress != null) {
				newDownload += progress;
			}
		}
		float increase = (newDownload - downloadedProgress) / pages.size();
		if (increase > 1) {
			downloadedProgress = newDownload;
			currentChapter.progress += increase;
			sendProgress((int) increase);
		}
	}

	/**
	 * A finished page counts as 100 whatever it reported before. Both entry points lock
	 * pageProgress because workers call them at the same time.
	 */
	public void onPageDone(OfflinePage item) {
		synchronized (pageProgress) {
			pageProgress.put(item, 100);
			updateProgress();
		}
	}

	public void updatePageProgress(OfflinePage item, int progress) {
		synchronized (pageProgress) {
			Integer value = pageProgress.get(item);
			if (value == null) {
				pageProgress.put(item, progress);
			} else {
				// Callers report increments, which are added to the page's running total.
				pageProgress.put(item, value + progress);
			}
			updateProgress();
		}
	}

	/**
	 * Scans in page order and claims the first WAITING page under that page's own lock, so two
	 * workers can't take the same page. null means no page is left.
	 */
	public OfflinePage nextPendingPage() {
		OfflinePage ret = null;
		// 租赁下载
		for (OfflinePage item : pages) {
			synchronized (item) {
				if (item.getState() == OfflineState.WAITING) {
					ret = item;
					ret.setState(OfflineState.DOWNLOADING);
					break;
				}
			}
		}
		return ret;
	}

	/**
	 * Workers and the mission thread both use this single check.
	 */
	public boolean shouldContinue() {
		return currentChapter.getState() == OfflineState.DOWNLOADING && !paused && !stopped;
	}

	// 10: chapter started, 20: progress, 30: finished, 40: failed
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 30:
			if (finishListener != null) {
				finishListener.onSuccess((OfflineChapter) msg.obj);
			}
			break;
		case 40:
			if (finishListener != null) {
				finishListener.onError((OfflineChapter) msg.obj, ((OfflineChapter) msg.obj).errorType);
			}
			break;

		// Code 10 calls onProgress with a fixed 100 once the page count is known.
		case 10:
			if (chapterListener != null) {
				chapterListener.onProgress((OfflineChapter) msg.obj, 100);
			}
			break;

		case 20:
			if (chapterListener != null) {
				chapterListener.onProgressChanged((OfflineChapter) msg.obj, msg.arg1);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Always returns true.
	 */
	public boolean setError(DownloadError downloadError) {
		currentChapter.setState(OfflineState.ERROR);
		currentChapter.errorType = downloadError;
		return true;
	}

	@Override
	public void run() {
		String lastBook = null;
		this.stopped = false;
		try {
			nextChapter = null;
			// The loop ends only when OfflineManager returns no chapter. lastBook is passed to
			// that call and is cleared after a pause when no chapter is queued.
			while (true) {
				if (this.nextChapter != null) {
					currentChapter = nextChapter;
				} else {
					currentChapter = OfflineManager.getInstance().nextChapter(lastBook);
				}
				if (currentChapter != null) {
					nextChapter = null;
					startTime = new Date();
					lastBook = currentChapter.book.bookUri;
					paused = false;
					try {
						this.downloadChapter();
						// A paused chapter goes back to WAITING if another chapter is queued;
						// otherwise it becomes UNKNOW, and neither case notifies finishListener.
						if (paused) {
							if (nextChapter != null) {
								currentChapter.setState(OfflineState.WAITING);
								currentChapter.book.save();
							} else {
								currentChapter.setState(OfflineState.UNKNOW);
								lastBook = null;
							}
						} else if (shouldContinue()) {
							onChapterFinished();
						} else {
							// A chapter in PAUSE without the paused flag is only saved. Any other
							// stop is reported as a failure.
							if (currentChapter.getState() == OfflineState.PAUSE) {
								currentChapter.book.save();
							} else {
								onChapterFailed();
							}
						}

					} catch (RuntimeException e) {
						Logger.logFatal("OffLineMission.doInBackground", "RuntimeException", e);
						onChapterFailed();
					}
				} else {
					break;
				}
			}
		} finally {
			// The mission removes itself from the manager whenever the loop ends, including after
			// an exception.
			OfflineManager.getInstance().removeWorker(this);
		}

	}
}

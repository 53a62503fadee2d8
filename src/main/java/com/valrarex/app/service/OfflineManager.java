/*
 * Keeps the offline books and their chapters, saves the book list to a file and drives
 * OfflineMission download workers. Books enter through loadBooks at startup or through addBook,
 * which hands saving and worker start-up to SaveBookThread. Workers report back through this
 * class's PageCallback and ProgressListener methods, which update book state and forward to the
 * listener fields. Chapters go from WAITING to DOWNLOADING when nextChapter claims them, and Wi-Fi
 * reconnection leads autoOfflineCheck to resume waiting chapters or ask first.
 */
package com.valrarex.app.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.DataSetObservable;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.widget.Toast;

import com.valrarex.app.R;
import com.valrarex.app.background.NetworkChangeReceiver;
import com.valrarex.app.loader.DownloadError;
import com.valrarex.app.loader.OfflineMission;
import com.valrarex.app.loader.PageCallback;
import com.valrarex.app.loader.ProgressListener;
import com.valrarex.app.service.dataobject.offline.OfflineBook;
import com.valrarex.app.service.dataobject.offline.OfflineChapter;
import com.valrarex.app.service.dataobject.offline.OfflineState;
import com.valrarex.app.util.AppVars;
import com.valrarex.app.util.FileUtil;
import com.valrarex.app.util.SettingUtil;
import com.valrarex.app.view.offline.AutoOfflineConfirmActivity;
import com.valrarex.app.view.readercenter.ReaderCenterActivity;
import com.valrarex.catalog.Book;
import com.valrarex.catalog.BookMeta;
import com.valrarex.catalog.PassageGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton that tracks offline books and their chapters, runs download workers, and relays their
 * chapter callbacks to the listener fields. Adding or removing books and chapters and claiming the
 * next chapter lock the manager; individual chapters and books are synchronized on as well.
 */
public class OfflineManager implements PageCallback<OfflineChapter>, ProgressListener<OfflineChapter> {

	/**
	 * Created lazily by ensureInstance, which is synchronized, so a first call from two threads at
	 * once builds only one manager.
	 */
	private static OfflineManager instance = null;

	/**
	 * Book-level list written by saveBooks and read back by loadBooks; chapters are not written to
	 * it.
	 */
	private static final String offlineFilePath = FileUtil.getBaseDir() + "offline.json";
	int progress;
	/**
	 * Only returned by getMaxThreads; spawnWorkers sizes the pool from SettingUtil.maxMission
	 * instead.
	 */
	private int maxThreads = 4;
	private ProgressUpdater progressUpdater = new ProgressUpdater(this);

	/**
	 * Keyed by book URI, and package-private so LoadBooksThread can iterate it.
	 */
	final Map<String, OfflineBook> books = new HashMap<String, OfflineBook>();
	/**
	 * Holds the same keys as books, kept sorted so that nextChapter tries books in URI order.
	 */
	private final List<String> bookUris = new ArrayList<String>();
	private List<OfflineMission> workers = new ArrayList<OfflineMission>();

	/**
	 * Each listener slot holds one receiver, or null for none; the callbacks below check for null
	 * before forwarding.
	 */
	public ProgressListener<OfflineChapter> chapterListener = null;
	public PageCallback<OfflineChapter> chapterFinishListener = null;
	public ProgressListener<OfflineBook> bookProgressListener = null;
	public PageCallback<OfflineBook> bookFinishListener = null;

	/**
	 * Notified after addBook, removeBook and refreshBooks.
	 */
	public final DataSetObservable booksObservable = new DataSetObservable();
	public final DataSetObservable progressObservable = new DataSetObservable();

	private final NetworkStateObserver networkObserver = new NetworkStateObserver(this);
	/**
	 * Set by NetworkStateObserver when Wi-Fi comes up, and cleared by autoOfflineCheck once it
	 * acts.
	 */
	boolean pendingAutoOffline = false;
	boolean wifiAvailable;

	/**
	 * Reads the saved list first. The Wi-Fi state is captured before the observer is registered,
	 * so the first change is compared against it.
	 */
	public OfflineManager(Context context) {
		this.loadBooks();

		AppVars.timer.schedule(this.progressUpdater, 0, 500);

		wifiAvailable = NetworkChangeReceiver.wifiConnected;
		NetworkChangeReceiver.networkObservable.registerObserver(this.networkObserver);
	}

	public static OfflineManager getInstance() {
		ensureInstance();
		return instance;
	}

	public static synchronized void ensureInstance() {
		if (instance == null) {
			instance = new OfflineManager(AppVars.appContext);
		}
	}

	/**
	 * Claims the first WAITING chapter of one book by switching it to DOWNLOADING under the
	 * chapter's lock, so two callers never get the same chapter. Returns null when the book is
	 * unknown or no chapter waits.
	 */
	private OfflineChapter takeWaitingChapter(String bookUri) {
		OfflineBook book = getBook(bookUri);
		if (book != null) {
			for (OfflineChapter chapter : book.offlineChapters.values()) {
				if (chapter != null) {
					synchronized (chapter) {
						if (chapter.getState() == OfflineState.WAITING) {
							chapter.setState(OfflineState.DOWNLOADING);
							return chapter;
						}
					}
				}
			}
		}
		return null;
	}

	public OfflineBook getBook(String bookUri) {
		return this.books.get(bookUri);
	}

	public void cancelNotification(Context context) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(0);
	}

	/**
	 * When confirm is set, it uses the second message and adds OTHER_PARAM AUTOOFFLINE_CONFIRM to
	 * the reader-center intent. Posting under id 0 replaces any earlier notice, and
	 * cancelNotification removes it.
	 */
	public void showNotification(Context context, boolean confirm) {
		int resId = confirm ? R.string.auto_offline_msg2 : R.string.auto_offline_msg1;
		Resources resources = context.getResources();

		final NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.notification_online).setAutoCancel(true)
				.setContentTitle(resources.getString(R.string.auto_offline_notify_title))
				.setContentText(resources.getString(resId));

		Intent resultIntent = new Intent(context, ReaderCenterActivity.class);
		resultIntent.putExtra("MODE", ReaderCenterActivity.OFFLINE);
		if (confirm) {
			resultIntent.putExtra("OTHER_PARAM", "AUTOOFFLINE_CONFIRM");
		}

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		stackBuilder.addParentStack(ReaderCenterActivity.class);
		stackBuilder.addNextIntent(resultIntent);
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent((int) SystemClock.uptimeMillis(), PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(resultPendingIntent);

		NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotifyMgr.notify(0, builder.build());
	}

	/**
	 * Finds or creates the book keyed by getAuthor(), filling a new book from getTitle,
	 * getPublisher and getSeries and re-sorting bookUris. Chapters are copied with progress 0 and
	 * keyed by pageUri, so re-adding a page replaces its earlier copy; null entries are skipped.
	 */
	public synchronized void addBook(BookMeta book, Collection<OfflineChapter> chapters) {
		OfflineBook taskBook = getBook(book.getAuthor());

		if (taskBook == null) {
			taskBook = new OfflineBook();
			taskBook.bookUri = book.getAuthor();
			taskBook.name = book.getTitle();
			taskBook.coverURL = book.getPublisher();
			taskBook.coverReferer = book.getSeries();
			this.books.put(taskBook.bookUri, taskBook);
			this.bookUris.add(taskBook.bookUri);
			Collections.sort(this.bookUris);
		}

		for (OfflineChapter chapter : chapters) {
			if (chapter != null) {
				OfflineChapter copy = new OfflineChapter();
				copy.name = chapter.name;
				copy.num = chapter.num;
				copy.pageUri = chapter.pageUri;
				copy.referer = chapter.referer;
				copy.book = taskBook;
				copy.progress = 0;
				taskBook.offlineChapters.put(chapter.pageUri, copy);
			}
		}

		this.booksObservable.notifyChanged();
		new SaveBookThread(this, taskBook, book).start();
	}

	public void removeWorker(OfflineMission worker) {
		this.workers.remove(worker);
	}

	/**
	 * Forwards to the chapter listener, then marks the book FINISH only while it is DOWNLOADING
	 * and testAllDone returns true.
	 */
	@Override
	public void onSuccess(OfflineChapter chapter) {
		if (this.chapterFinishListener != null) {
			this.chapterFinishListener.onSuccess(chapter);
		}

		// The book lock makes sure the finish toast and callback fire only once, because the state
		// changes to FINISH before a second thread can pass the same test.
		synchronized (chapter.book) {
			if (chapter.book.getState() == OfflineState.DOWNLOADING && chapter.book.testAllDone()) {
				chapter.book.setState(OfflineState.FINISH);
				showToast(chapter.book.name);
				if (this.bookFinishListener != null) {
					this.bookFinishListener.onSuccess(chapter.book);
				}
			}
		}
	}

	/**
	 * The first progress for a book not yet DOWNLOADING moves it to DOWNLOADING and reports 100 to
	 * the book listener once; this method leaves an ERROR book unchanged.
	 */
	@Override
	public void onProgress(OfflineChapter chapter, int progress) {
		if (this.chapterListener != null) {
			this.chapterListener.onProgress(chapter, progress);
		}

		synchronized (chapter.book) {
			if (chapter.book.getState() != OfflineState.DOWNLOADING && chapter.book.getState() != OfflineState.ERROR) {
				chapter.book.setState(OfflineState.DOWNLOADING);
				if (this.bookProgressListener != null) {
					this.bookProgressListener.onProgress(chapter.book, 100);
				}
			}
		}
	}

	/**
	 * Returns the chapter listener's verdict, or true when none is set. The book listener receives
	 * null when the chapter is null. Because onSuccess requires DOWNLOADING, a book set to ERROR
	 * is not later marked FINISH.
	 */
	@Override
	public boolean onError(OfflineChapter chapter, DownloadError error) {
		boolean result = true;

		if (this.chapterFinishListener != null) {
			result = this.chapterFinishListener.onError(chapter, error);
		}

		if (chapter != null) {
			chapter.book.setState(OfflineState.ERROR);
		}

		if (this.bookFinishListener != null) {
			this.bookFinishListener.onError(chapter != null ? chapter.book : null, error);
		}

		return result;
	}

	/**
	 * Pauses the chapter in every worker, deletes its data on a separate thread and drops it from
	 * the map; unlike removeBook, it neither saves nor notifies. Returns false for an unknown book
	 * or chapter.
	 */
	public synchronized boolean removeChapter(String bookUri, String chapterUri) {
		OfflineBook book = getBook(bookUri);
		if (book != null) {
			final OfflineChapter chapter = book.offlineChapters.get(chapterUri);
			if (chapter != null) {
				for (OfflineMission worker : workers) {
					worker.pauseChapter(chapterUri);
				}
				new DeleteChapterThread(this, chapter).start();
				book.offlineChapters.remove(chapterUri);
				return true;
			}
		}

		return false;
	}

	/**
	 * A DOWNLOADING chapter is left alone so that a running download is not queued again; any
	 * other state becomes WAITING, and workers are topped up while the chapter lock is held.
	 */
	public void enqueueChapter(OfflineChapter chapter) {
		synchronized (chapter) {
			if (chapter.getState() != OfflineState.DOWNLOADING) {
				chapter.setState(OfflineState.WAITING);
				spawnWorkers();
			}
		}
	}

	@Override
	public void onProgressChanged(OfflineChapter chapter, int count) {
		if (this.chapterListener != null) {
			chapterListener.onProgressChanged(chapter, count);
		}
	}

	/**
	 * The book leaves the map and the list before workers cancel it, so nextChapter can no longer
	 * claim its chapters; the list is then saved and observers are notified.
	 */
	public synchronized void removeBook(String bookUri) {
		OfflineBook book = getBook(bookUri);
		if (book != null) {
			books.remove(bookUri);
			bookUris.remove(bookUri);
			for (OfflineMission worker : workers) {
				worker.cancelBook(bookUri);
			}
			new DeleteBookThread(this, book).start();
			saveBooks();
			booksObservable.notifyChanged();
		}
	}

	public boolean hasChapter(String bookUri, String chapterUri) {
		OfflineBook book = getBook(bookUri);
		if (book != null) {
			// load() runs first so that chapters read from storage are counted.
			book.load();
			return book.offlineChapters.containsKey(chapterUri);
		} else {
			return false;
		}
	}

	/**
	 * Returns the live sorted list rather than a copy, so callers see later adds and removes.
	 */
	public Collection<String> getBookUris() {
		return this.bookUris;
	}

	public void pauseChapter(OfflineChapter chapter) {
		// An ERROR chapter keeps its state; every other state becomes PAUSE, without taking the
		// chapter lock.
		if (chapter.getState() != OfflineState.ERROR) {
			chapter.setState(OfflineState.PAUSE);
		}
	}

	public boolean hasBook(String bookUri) {
		return this.books.containsKey(bookUri);
	}

	/**
	 * Tries the preferred book first, then every book in sorted order. For example, with preferred
	 * "b" empty and the list [a, b, c], it tries b, then a, b and c, and returns the first claim
	 * or null.
	 */
	public synchronized OfflineChapter nextChapter(String preferredBookUri) {
		OfflineChapter result = null;

		if (preferredBookUri != null) {
			result = this.takeWaitingChapter(preferredBookUri);
		}

		if (result == null) {
			for (String bookUri : getBookUris()) {
				result = takeWaitingChapter(bookUri);
				if (result != null) {
					break;
				}
			}
		}

		return result;
	}

	/**
	 * Starts SettingUtil.maxMission minus the current worker count. With a limit of 3 and one
	 * worker, two start; a zero or negative difference starts none.
	 */
	public void spawnWorkers() {
		int difference = SettingUtil.maxMission - this.workers.size();
		int i = 0;

		while (i < difference) {
			OfflineMission worker = new OfflineMission();
			this.workers.add(worker);
			worker.finishListener = this;
			worker.chapterListener = this;

			worker.start();
			i++;
		}
	}

	public int getMaxThreads() {
		return this.maxThreads;
	}

	public void showToast(String bookName) {
		String text = AppVars.appContext.getString(R.string.offline_book_dld, bookName);
		Toast.makeText(AppVars.appContext, text, Toast.LENGTH_LONG).show();
	}

	/**
	 * Writes only book-level fields: name as title, coverURL as language, coverReferer as file
	 * path and bookUri as author, the same mapping loadBooks reads back.
	 */
	public void saveBooks() {
		List<Book> list = new ArrayList<Book>();

		PassageGroup group = new PassageGroup();
		group.setFlag(false);
		group.setPassages(list);

		for (OfflineBook offlineBook : books.values()) {
			if (offlineBook == null) continue;
			Book book = new Book();
			list.add(book);
			book.setTitle(offlineBook.name);
			book.setLanguage(offlineBook.coverURL);
			book.setFilePath(offlineBook.coverReferer);
			book.setAuthor(offlineBook.bookUri);
		}

		FileUtil.writePbFile(group, offlineFilePath);
	}

	/**
	 * A missing, empty or unreadable file leaves the current books as they are; otherwise both
	 * collections are replaced, and LoadBooksThread loads each book in the background.
	 */
	public void loadBooks() {
		File f = new File(offlineFilePath);
		if (!f.exists() || f.length() <= 0) {
			return;
		}

		PassageGroup group = FileUtil.readPbFile(PassageGroup.class, offlineFilePath);
		if (group == null) {
			return;
		}

		books.clear();
		bookUris.clear();

		if (group.getPassages() != null) {
			for (Book book : group.getPassages()) {
				OfflineBook offlineBook = new OfflineBook();
				offlineBook.bookUri = book.getAuthor();
				offlineBook.name = book.getTitle();
				offlineBook.coverURL = book.getLanguage();
				offlineBook.coverReferer = book.getFilePath();
				books.put(offlineBook.bookUri, offlineBook);
				bookUris.add(offlineBook.bookUri);
			}
			Collections.sort(bookUris);
		}

		new LoadBooksThread(this).start();
	}

	public int getProgress() {
		return this.progress;
	}

	/**
	 * Every chapter that is neither DOWNLOADING nor FINISH, such as PAUSE or ERROR, goes back to
	 * WAITING before workers are topped up.
	 */
	public void resetChapters() {
		for (OfflineBook book : this.books.values()) {
			for (OfflineChapter chapter : book.offlineChapters.values()) {
				if (chapter.getState() != OfflineState.DOWNLOADING && chapter.getState() != OfflineState.FINISH) {
					chapter.setState(OfflineState.WAITING);
				}
			}
		}
		spawnWorkers();
	}

	public boolean hasWorkers() {
		return this.workers.size() > 0;
	}

	/**
	 * The labelled break leaves both loops at the first chapter that is neither DOWNLOADING nor
	 * FINISH.
	 */
	public boolean hasPendingChapters() {
		boolean result = false;

		books:
		for (OfflineBook book : this.books.values()) {

			for (OfflineChapter chapter : book.offlineChapters.values()) {
				if (chapter.getState() != OfflineState.DOWNLOADING && chapter.getState() != OfflineState.FINISH) {
					result = true;
					break books;
				}
			}
		}

		return result;
	}

	public void refreshBooks() {
		this.saveBooks();
		this.booksObservable.notifyChanged();
	}

	/**
	 * Acts only when a fresh Wi-Fi connection is pending, no worker is running and some chapters
	 * wait. With the dialog suppressed and auto offline on, it resumes downloads and posts a plain
	 * notice. With the dialog allowed, it posts a confirming notice and opens the confirm screen
	 * when a fallback context exists. Otherwise nothing happens and the flag stays set.
	 */
	public void autoOfflineCheck() {
		OfflineManager manager = OfflineManager.getInstance();
		if (this.pendingAutoOffline && NetworkChangeReceiver.wifiConnected && !manager.hasWorkers() && manager.hasPendingChapters()) {
			if (SettingUtil.neverShowAutoOffline && SettingUtil.autoOffline) {
				manager.resetChapters();
				showNotification(AppVars.appContext, false);
				pendingAutoOffline = false;
			} else {
				if (!SettingUtil.neverShowAutoOffline) {
					showNotification(AppVars.appContext, true);
					if (AppVars.fallbackContext != null) {
						AutoOfflineConfirmActivity.start(AppVars.fallbackContext);
					}

					pendingAutoOffline = false;
				}
			}
		}
	}

}

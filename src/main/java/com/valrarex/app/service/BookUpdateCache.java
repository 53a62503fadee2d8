/*
 * Tracks which favourite books have updates, as a map from book uri to an update message that is
 * loaded from updateBookList.json on first use and written back by saveUpdateBookList. It also
 * keeps a cached BookMeta per book in an internal .pb file, which UpdateHandler compares against.
 * startUpdateCheck starts at most one BookUpdateThread per hour. Adding or removing a uri goes
 * through ChangeNotifier, which fires changeObservable on the main thread.
 */
package com.valrarex.app.service;

import android.content.Context;
import android.database.DataSetObservable;

import com.valrarex.app.util.AppVars;
import com.valrarex.app.util.FileUtil;
import com.valrarex.app.util.Logger;
import com.valrarex.catalog.BookMeta;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookUpdateCache
{
	/**
	 * Kept in memory only, so the first check after the process starts always runs.
	 */
	private static Date lastCheckTime;

	/** key is book unique uri */
	private static Map<String, String> updateBookMap = null;

	private final static ChangeNotifier changeNotifier = new ChangeNotifier();

	/**
	 * Fires when a uri is added to or removed from the map, not when only an existing uri's
	 * message changes.
	 */
	public final static DataSetObservable changeObservable = new DataSetObservable();
	
	private final static BookUpdateTask updateTask = new BookUpdateTask();

	/**
	 * UpdateHandler treats a null result as a book with no cached copy.
	 */
	public static BookMeta loadBook(String uri)
	{
		return FileUtil.readPbInternal(AppVars.appContext, BookMeta.class, bookFileName(uri));
	}

	/**
	 * start an update check if the last one is more than an hour ago
	 */
	public static void startUpdateCheck()
	{
		// On the first call lastTime is 0, so the check runs; a call 59 minutes after the last
		// start sees a delta below 3600000 ms and does nothing.
		Date now = new Date();
		long lastTime = (lastCheckTime == null) ? 0 : lastCheckTime.getTime();
		long delta = now.getTime() - lastTime;
		final long allowDelta = 3600000;
		if (delta > allowDelta)
		{
			BookUpdateThread thread = new BookUpdateThread();
			thread.start();
			// Updated only when a thread actually starts.
			lastCheckTime = now;
		}
	}

	/**
	 * One hour plus ten seconds, just above the 3600000 ms threshold, so each timed run finds the
	 * previous check old enough.
	 */
	private static final long UPDATE_INTERVAL = 3610000;
	/**
	 * Hands the single shared BookUpdateTask to AppVars.timer; each run only calls
	 * startUpdateCheck, so the hourly throttle still holds.
	 */
	public static void scheduleUpdates(Context context)
	{
		AppVars.timer.schedule(updateTask, 0,(int) UPDATE_INTERVAL);
	}

	/**
	 * The file name comes from getAuthor() through bookFileName, the same key UpdateHandler passes
	 * to loadBook.
	 */
	public static void saveBook(BookMeta book)
	{
		FileUtil.writePbInternal(AppVars.appContext, book, bookFileName(book.getAuthor()));
	}

	/**
	 * Only a new uri triggers a change notification; for a known uri only the message is replaced.
	 */
	public static void markUpdated(String uri, String updateMessage)
	{
		if (updateBookMap == null)
		{
			loadUpdateBookList();
		}

		if (!updateBookMap.containsKey(uri))
		{
			updateBookMap.put(uri, updateMessage);
			changeNotifier.scheduleNotify(); 
		}
		else
		{
			updateBookMap.put(uri, updateMessage);
		}
	}

	public static Map<String, String> getUpdateBookMap()
	{
		if (updateBookMap == null)
		{
			loadUpdateBookList();
		}

		return updateBookMap;
	}

	public static void deleteBook(String uri)
	{
		FileUtil.deleteInternal(AppVars.appContext, bookFileName(uri));
	}

	/**
	 * Writes nothing if the map was never loaded, since it then has no changes in memory.
	 */
	public static void saveUpdateBookList()
	{
		if (updateBookMap != null)
		{
			FileUtil.writeJsonInternal(AppVars.appContext, updateBookMap, "updateBookList.json", true);
		}
	}

	public static void unmarkUpdated(String uri)
	{
		if (updateBookMap == null)
		{
			loadUpdateBookList();
		}

		if (updateBookMap.containsKey(uri))
		{
			updateBookMap.remove(uri);
			changeNotifier.scheduleNotify();
		}
	}

	/**
	 * On any read failure it reads the same file again as a plain list of uris, each with an empty
	 * message. A null result from the read ends as an empty map.
	 */
	@SuppressWarnings("unchecked")
	public static void loadUpdateBookList()
	{
		try
		{
			updateBookMap = FileUtil.readJsonInternal(AppVars.appContext, HashMap.class, "updateBookList.json");
		}
		catch (Throwable e)
		{
			Logger.logFatal("BookUpdateService.loadUpdateBookList", "read update list error", e);

			/* reading as a map failed, read the file as a plain uri list */
			updateBookMap = new HashMap<String, String>();
			List<String> favoriteUriList = FileUtil.readJsonList(AppVars.appContext, String.class, "updateBookList.json");
			for (String uri : favoriteUriList)
			{
				updateBookMap.put(uri, "");
			}
		}

		if (updateBookMap == null)
		{
			updateBookMap = new HashMap<String, String>();
		}
	}

	/**
	 * check if book has updates
	 */
	public static boolean isUpdated(String uri)
	{
		if (updateBookMap == null)
		{
			loadUpdateBookList();
		}

		return updateBookMap.containsKey(uri);
	}

	/**
	 * Removes every "BK:" and adds ".pb": "BK:123" becomes "123.pb".
	 */
	private static String bookFileName(String uri)
	{
		return uri.replace("BK:", "") + ".pb";
	}

	/**
	 * Does not load the list, so it returns false until another method has loaded the map.
	 */
	public static boolean hasUpdates()
	{
		if (updateBookMap != null && updateBookMap.size() > 0)
		{
			return true;
		}

		return false;		
	}

}

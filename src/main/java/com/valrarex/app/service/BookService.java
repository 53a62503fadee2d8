/*
 * Holds the reader's current position as static state (book, volume as a Listing, chapter as a
 * Library, chapter index and the matching History record) and turns that state into server
 * requests. The calls need an order: setBook, then setVolume and setChapterIndex, before
 * loadVolume; setChapter before loadPages, because each reads fields the earlier ones set. setBook
 * and setChapter write the position into History through HistoryManager, and collectPages reads
 * the saved page position back to choose which pages to fetch. The save and restore methods turn
 * the same three objects into protostuff bytes and back, so a caller can store the position and
 * rebuild it.
 */
package com.valrarex.app.service;

import android.content.Context;

import com.valrarex.app.R;
import com.valrarex.app.loader.FileLoader;
import com.valrarex.app.loader.PageCallback;
import com.valrarex.app.loader.ProgressListener;
import com.valrarex.app.loader.ProtobufLoader;
import com.valrarex.app.service.dataobject.History;
import com.valrarex.app.util.AppVars;
import com.valrarex.app.util.Logger;
import com.valrarex.app.util.SettingUtil;
import com.valrarex.catalog.PageEntry;
import com.valrarex.catalog.BookMeta;
import com.valrarex.catalog.EntryKind;
import com.valrarex.catalog.Library;
import com.valrarex.catalog.Listing;
import io.protostuff.LinkedBuffer;
import io.protostuff.ProtostuffIOUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class BookService
{
	/**
	 * Null until setBook gets a non-null book; setChapterIndex, setChapter and collectPages
	 * dereference it, so they need setBook first.
	 */
	public static History currentHistory = null;

	private static BookMeta currentBook = null;

	private static Listing currentVolume = null;

	private static String currentVolumeName = null;

	private static Library currentChapter = null;

	/**
	 * -1 means no chapter chosen; otherwise an index into currentVolume.getEntries(), which
	 * loadVolume and setChapter pass to List.get.
	 */
	private static int currentChapterIndex = -1;

	public static Listing getCurrentVolume()
	{
		return currentVolume;
	}

	/**
	 * Builds the pages URL from the current book's getAuthor() and the title of the entry at
	 * currentChapterIndex, then starts the loader and returns it already running.
	 */
	public static ProtobufLoader<Library> loadVolume(PageCallback<Library> listener)
	{
		if (listener == null) { throw new IllegalArgumentException("Param 'callback' is null"); }

		final String url = buildPagesUrl(currentBook.getAuthor(), currentVolume.getEntries().get(currentChapterIndex).getTitle());
		ProtobufLoader<Library> loader = new ProtobufLoader<Library>(url);
		// Caching is off here, so the chapter listing is always fetched again; loadBook instead
		// lets the caller choose.
		loader.useCache = false;
		loader.clazz = Library.class;
		loader.callback = listener;
		loader.unzip = true;
		loader.startLoad();

		return loader;
	}

	/**
	 * BookUpdateThread calls this with useCache false, so each update check reads the server's
	 * current copy.
	 */
	public static ProtobufLoader<BookMeta> loadBook(String uri, PageCallback<BookMeta> listener, boolean useCache)
	{
		if (uri == null) { throw new IllegalArgumentException("Param 'uri' is null"); }
		if (uri.length() <= 0) { throw new IllegalArgumentException("Param 'uri' is empty"); }
		if (listener == null) { throw new IllegalArgumentException("Param 'callback' is null"); }

		String url = buildBookUrl(uri);
		ProtobufLoader<BookMeta> loader = new ProtobufLoader<BookMeta>(url);
		loader.useCache = useCache;
		loader.clazz = BookMeta.class;
		loader.callback = listener;
		loader.unzip = true;
		loader.startLoad();

		return loader;
	}

	/**
	 * VOLUME and SERIAL get their own fixed labels and every other kind falls to the default; a
	 * null type throws NullPointerException at the switch.
	 */
	public static String bookTypeLabel(EntryKind type)
	{
		String typeName;
		switch (type)
		{
			case VOLUME:
				typeName = "\u5355\u884c\u672c";
				break;
			case SERIAL:
				typeName = "\u8fde\u8f7d";
				break;
			default:
				typeName = "\u5916\u4f20";
				break;
		}

		return typeName;
	}

	/**
	 * Only the exact string "TAG_UNKNOW" is swapped for the resource text; anything else, null
	 * included, comes back unchanged.
	 */
	public static String localizeUnknownTag(String kind)
	{
		if ("TAG_UNKNOW".equals(kind))
		{
			return AppVars.appContext.getResources().getString(R.string.novelist_chapter);
		}

		return kind;
	}

	/**
	 * Both parts are URL-encoded as UTF-8; for example a bookURI of "a b" becomes "bookuri=a+b".
	 * The path is joined to SettingUtil.dataServer with no separator, so that prefix is expected
	 * to end with '/'.
	 */
	public static String buildPagesUrl(String bookURI, String pageURI)
	{
		try
		{
			return SettingUtil.dataServer + "ws/ds/pages" + "?bookuri=" + URLEncoder.encode(bookURI, "UTF-8") + "&pagesuri="
					+ URLEncoder.encode(pageURI, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			// Every JVM must support UTF-8, so this branch is not expected to run; it is rethrown
			// unchecked so callers need no throws clause.
			throw new RuntimeException("pagesURI2URL error", e);
		}
	}

	/**
	 * Copies the chosen entry's volume name and chapter id into currentHistory but does not record
	 * it; setChapter records the history later.
	 */
	public static void setChapterIndex(int index)
	{
		currentChapterIndex = index;
		currentHistory.chapterTypeName = currentVolume.getName();
		currentHistory.chapterName = currentVolume.getEntries().get(currentChapterIndex).getChapterId();
	}

	public static void init(Context context)
	{
	}

	/**
	 * A non-null book finds or creates its History and records it. Only null clears volume, index
	 * and chapter; switching to another book leaves them as they were.
	 */
	public static void setBook(BookMeta book)
	{
		currentBook = book;

		if (book != null)
		{
			// The History is keyed by getAuthor(), and a new record stores that same value as
			// bookURI, so the next lookup finds it.
			currentHistory = HistoryManager.getInstance().findByBookUri(book.getAuthor());
			if (currentHistory == null)
			{
				currentHistory = new History();
				currentHistory.bookURI = book.getAuthor();
			}

			// Refreshed on every call, so the history shows the metadata from the latest download.
			currentHistory.bookName = book.getTitle();
			currentHistory.coverURL = book.getPublisher();
			currentHistory.coverReferer = book.getSeries();

			HistoryManager.getInstance().recordHistory(currentHistory);
		}
		else
		{
			currentVolume = null;
			currentChapterIndex = -1;
			currentChapter = null;
		}
	}

	/**
	 * The volume must be non-null, because its kind is read at once to set the cached label.
	 */
	public static void setVolume(Listing volume)
	{
		currentVolume = volume;
		currentVolumeName = BookService.bookTypeLabel(volume.getKind());
	}

	/**
	 * Needs currentHistory, currentVolume and a valid currentChapterIndex. For example, history
	 * chapterURI "x" and a new locale "y" set pagePos to -1, so collectPages starts at page 0.
	 */
	public static void setChapter(Library chapter)
	{
		currentChapter = chapter;

		// a different chapter than the one in history, reset page position
		if (!chapter.getLocale().equals(currentHistory.chapterURI))
		{
			currentHistory.pagePos = -1;
		}

		// save current chapter title and uri to history
		currentHistory.chapterTypeName = currentVolume.getName();
		currentHistory.chapterName = currentVolume.getEntries().get(currentChapterIndex).getChapterId();
		// This is written only after the comparison above, which therefore still sees the previous
		// chapter's locale.
		currentHistory.chapterURI = chapter.getLocale();
		HistoryManager.getInstance().recordHistory(currentHistory);
	}

	/**
	 * Mirrors saveBook. Null or empty data is ignored and leaves all state as it was; otherwise
	 * setBook also records history.
	 */
	public static void restoreBook(byte[] data)
	{
		if (data != null && data.length > 0)
		{
			BookMeta book = new BookMeta();
			ProtostuffIOUtil.mergeFrom(data, book, BookMeta.schema());
			BookService.setBook(book);
		}
	}

	/**
	 * currentChapter must be set, because collectPages returns null without it. One FileLoader is
	 * started per page in the window, with caching on, and all loaders are returned in window
	 * order.
	 */
	public static FileLoader[] loadPages(PageCallback<String> listener, ProgressListener<String> progressListener)
	{
		List<PageEntry> pages = collectPages(currentChapter);

		int index = 0;
		FileLoader[] loaders = new FileLoader[pages.size()];
		for (PageEntry page : pages)
		{
			// The index is the slot in the returned array, not the page number: a window over
			// pages 5 to 7 gets loaders 0, 1 and 2.
			FileLoader loader = new FileLoader(page.getTitle(), index);
			loader.listener = listener;
			loader.progressListener = progressListener;
			loader.useCache = true;
			loader.referer = page.getAuthor();
			loaders[index++] = loader;
			loader.restart();
		}

		return loaders;
	}

	public static String getCurrentVolumeName()
	{
		return currentVolumeName;
	}

	/**
	 * Same scheme as buildPagesUrl: a uri of "BK:1" is sent as "uri=BK%3A1".
	 */
	private static String buildBookUrl(String uri)
	{
		try
		{
			return SettingUtil.dataServer + "ws/ds/book" + "?uri=" + URLEncoder.encode(uri, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new RuntimeException("pagesURI2URL error", e);
		}
	}

	/**
	 * Takes up to three pages starting at the saved pagePos, which resets to 0 when negative or
	 * past the end. With 10 pages, pagePos 4 gives pages 4 to 6 and pagePos 8 gives 7 to 9; with 2
	 * pages the result is 0 to 1; with 0 pages the list is empty.
	 */
	private static List<PageEntry> collectPages(Library chapter)
	{
		List<PageEntry> pages = null;
		if (chapter != null)
		{
			int firstIndex = 0;
			int lastIndex = 0;
			final int pageCount = chapter.getBooks().size();
			firstIndex = (currentHistory.pagePos < 0 || currentHistory.pagePos >= pageCount) ? 0 : currentHistory.pagePos;
			// take up to three pages; near the end, take the last three
			if (firstIndex + 3 < pageCount)
			{
				lastIndex = firstIndex + 3 - 1;
			}
			else
			{
				lastIndex = pageCount - 1;
				// Sets firstIndex to pageCount - 3 and then clamps it to 0 when the chapter has
				// fewer than three pages.
				firstIndex = (firstIndex = pageCount - 3) >= 0 ? firstIndex : 0;
			}

			pages = new ArrayList<PageEntry>(lastIndex - firstIndex + 1);
			List<PageEntry> booksInBook = chapter.getBooks();
			for (int k = firstIndex; k <= lastIndex; k++)
			{
				pages.add(booksInBook.get(k));
			}
		}
		return pages;
	}

	/**
	 * Sends the report through a FileLoader with caching off, so each report reaches the server;
	 * no listener is set, so the response is not read.
	 */
	public static void reportPageNotFound(String bookURI, String pageURI)
	{
		String errUrl = null;
		try
		{
			errUrl = SettingUtil.dataServer + "ws/ds/pagenotfound" 
					+ "?bookuri=" + URLEncoder.encode(bookURI, "UTF-8") + "&pagesuri=" + URLEncoder.encode(pageURI, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			Logger.logFatal("BookService.reportPageImgNotFound", "URLEncoder error", e);
			errUrl = null;
		}

		FileLoader loader = new FileLoader(errUrl, 0);
		loader.useCache = false;
		loader.referer = null;
		loader.restart();
		Logger.errorFormat("reportPageImgCouldNotLoad", "bookUri:%s,pageUri:%s", bookURI, pageURI);
	}

	/**
	 * Mirrors saveVolume; setVolume also recomputes the volume label.
	 */
	public static void restoreVolume(byte[] data)
	{
		if (data != null && data.length > 0)
		{
			Listing volume = new Listing();
			ProtostuffIOUtil.mergeFrom(data, volume, Listing.schema());
			BookService.setVolume(volume);
		}
	}

	public static BookMeta getCurrentBook()
	{
		return currentBook;
	}

	/**
	 * setChapter reads currentHistory, currentVolume and currentChapterIndex, so the book and
	 * volume must be restored, and the index set, before this.
	 */
	public static void restoreChapter(byte[] data)
	{
		if (data != null && data.length > 0)
		{
			Library chapter = new Library();
			ProtostuffIOUtil.mergeFrom(data, chapter, Library.getSchema());
			BookService.setChapter(chapter);
		}
	}

	/**
	 * protostuff chains extra segments when the data outgrows the 1024-byte start; the finally
	 * clears the buffer even if serialization throws. The bytes feed restoreBook.
	 */
	public static byte[] saveBook()
	{
		LinkedBuffer buf = LinkedBuffer.allocate(1024);
		try
		{
			return ProtostuffIOUtil.toByteArray(currentBook, BookMeta.schema(), buf);
		}
		finally
		{
			buf.clear();
		}
	}

	/**
	 * Counterpart of restoreVolume.
	 */
	public static byte[] saveVolume()
	{
		LinkedBuffer buf = LinkedBuffer.allocate(1024);
		try
		{
			return ProtostuffIOUtil.toByteArray(currentVolume, Listing.schema(), buf);
		}
		finally
		{
			buf.clear();
		}
	}

	/**
	 * Counterpart of restoreChapter.
	 */
	public static byte[] saveChapter()
	{
		LinkedBuffer buf = LinkedBuffer.allocate(1024);
		try
		{
			return ProtostuffIOUtil.toByteArray(currentChapter, Library.getSchema(), buf);
		}
		finally
		{
			buf.clear();
		}
	}

	public static Library getCurrentChapter()
	{
		return currentChapter;
	}

	public static int getChapterIndex()
	{
		return currentChapterIndex;
	}
}

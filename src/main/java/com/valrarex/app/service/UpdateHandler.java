package com.valrarex.app.service;

import android.os.Handler;
import android.os.Message;

import com.valrarex.app.R;
import com.valrarex.app.util.AppVars;
import com.valrarex.catalog.BookMeta;
import com.valrarex.catalog.Catalog;
import com.valrarex.catalog.Chapter;
import com.valrarex.catalog.Listing;

import java.util.List;

/**
 * Runs on the update thread's looper. Each compare call leaves the text of its changes in
 * updateMessage, which handleMessage then saves.
 */
class UpdateHandler extends Handler
{
	BookUpdateThread updateThread;

	private String updateFormat;

	private String chapterFormat;

	public UpdateHandler(BookUpdateThread thread)
	{
		super();
		this.updateThread = thread;
		updateFormat = AppVars.appContext.getResources().getString(R.string.book_has_been_updated);
		chapterFormat = AppVars.appContext.getResources().getString(R.string.chapter_has_been_updated);
	}

	/**
	 * check if book has updates or not
	 */
	public boolean compareBooks(BookMeta newBook, BookMeta oldBook)
	{
		boolean result = false;

		List<Catalog> oldChapters = oldBook.getChapters();
		List<Catalog> newChapters = newBook.getChapters();
		if (oldChapters != null && newChapters != null)
		{
			final int chapterCount = newChapters.size();

			// Reset for each book; compareVolumes adds its text to this value.
			updateMessage = "";
			for (int k = 0; k < chapterCount; k++)
			{
				Catalog chapter1 = newChapters.get(k);
				Catalog chapter2 = (k < oldChapters.size()) ? oldChapters.get(k) : null;
				if (chapter2 == null || !chapter1.getTitle().equalsIgnoreCase(chapter2.getTitle()))
				{
					chapter2 = null;
					for (Catalog chapter : oldChapters)
					{
						if (chapter.getTitle().equalsIgnoreCase(chapter1.getTitle()))
						{
							chapter2 = chapter;
							break;
						}
					}
				}

				if (chapter2 == null)
				{
					result = true;
					updateMessage = (updateMessage.length() > 0 ? updateMessage + "," : updateMessage)
							+ String.format(chapterFormat, chapter1.getAuthor());
				}
				else if (compareVolumes(chapter1, chapter2))
				{
					result = true;
				}
			}
		}

		return result;
	}

	/**
	 * check if the volumes of a chapter have updates or not
	 */
	public boolean compareVolumes(Catalog chapter1, Catalog chapter2)
	{
		boolean result = false;

		List<Listing> volumes2 = chapter2.getSections();
		List<Listing> volumes1 = chapter1.getSections();
		if (volumes2 != null && volumes1 != null)
		{
			final int volumeCount = volumes1.size();

			// Reset for each catalog, so every catalog message lists only its own new chapter
			// names.
			newChapterNames = "";
			for (int k = 0; k < volumeCount; k++)
			{
				Listing volume1 = volumes1.get(k);
				Listing volume2 = (k < volumes2.size()) ? volumes2.get(k) : null;
				if (volume2 == null || !volume1.getKind().equals(volume2.getKind()))
				{
					volume2 = null;
					for (Listing volume : volumes2)
					{
						if (volume.getKind().equals(volume1.getKind()))
						{
							volume2 = volume;
							break;
						}
					}
				}

				if (volume2 == null)
				{
					for (Chapter item : volume1.getEntries())
					{
						newChapterNames = newChapterNames + (newChapterNames.length() > 0 ? "," + item.getChapterId() : item.getChapterId());
					}
					result = true;
				}
				else if (compareChapters(chapter1.getAuthor(), volume1, volume2))
				{
					result = true;
				}
			}

			// if a chapter have any volume update add a volume message
			if (result)
			{
				updateMessage = (updateMessage.length() > 0 ? updateMessage + "," : updateMessage)
						+ String.format(updateFormat, chapter1.getAuthor(), newChapterNames);
			}
		}

		return result;
	}

	/**
	 * check if volume has updates or not
	 */
	public boolean compareChapters(String bookTitle, Listing volume1, Listing volume2)
	{
		boolean result = false;

		List<Chapter> items1 = volume1.getEntries();
		List<Chapter> items2 = volume2.getEntries();
		// An empty or null new list never reports an update.
		if (items1 != null && items1.size() != 0 && items2 != null)
		{
			final int item1Count = items1.size();
			for (int k = 0; k < item1Count; k++)
			{
				Chapter item1 = items1.get(k);
				Chapter item2 = (k < items2.size()) ? items2.get(k) : null;
				if (item2 == null || !item2.getTitle().equals(item1.getTitle()))
				{
					item2 = null;
					for (Chapter item : items2)
					{
						if (item.getTitle().equals(item1.getTitle()))
						{
							item2 = item;
							break;
						}
					}
				}

				if (item2 == null)
				{
					newChapterNames = newChapterNames + (newChapterNames.length() > 0 ? "," + item1.getChapterId() : item1.getChapterId());
					result = true;
				}
			}

		}

		return result;
	}

	private String newChapterNames;

	private String updateMessage;

	@Override
	public void handleMessage(Message msg)
	{
		BookMeta newBook = (BookMeta) msg.obj;

		// compare with the cached copy of the book
		BookMeta oldBook = BookUpdateCache.loadBook(newBook.getAuthor());
		// A book with no cached copy counts as updated, with no change text of its own.
		updateMessage = "";
		if (oldBook == null || compareBooks(newBook, oldBook))
		{
			// mark as updates
			BookUpdateCache.markUpdated(newBook.getAuthor(), updateMessage);
			BookUpdateCache.saveBook(newBook);
		}

		// Must run on every path, or the update thread's looper never quits.
		updateThread.onTaskDone();
	}
}

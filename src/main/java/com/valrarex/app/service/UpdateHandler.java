/*
 * Runs on BookUpdateThread's looper and handles one downloaded BookMeta per message. It compares
 * the book with the cached copy level by level: Catalog items matched by title ignoring case,
 * their Listing sections matched by kind, and their Chapter entries matched by exact title. It
 * builds the update text in two scratch fields that the nested compare methods share. Messages are
 * handled one at a time, so those fields are not shared between books. Changed or uncached books
 * are marked and saved, and each message ends with onTaskDone.
 */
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

class UpdateHandler extends Handler
{
	BookUpdateThread updateThread;

	private String updateFormat;

	private String chapterFormat;

	public UpdateHandler(BookUpdateThread thread)
	{
		super();
		this.updateThread = thread;
		// Both format strings are read once and filled with String.format for each change.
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

			updateMessage = "";
			for (int k = 0; k < chapterCount; k++)
			{
				Catalog newChapter = newChapters.get(k);
				Catalog oldChapter = (k < oldChapters.size()) ? oldChapters.get(k) : null;
				if (oldChapter == null || !newChapter.getTitle().equalsIgnoreCase(oldChapter.getTitle()))
				{
					oldChapter = null;
					for (Catalog chapter : oldChapters)
					{
						if (chapter.getTitle().equalsIgnoreCase(newChapter.getTitle()))
						{
							oldChapter = chapter;
							break;
						}
					}
				}

				if (oldChapter == null)
				{
					result = true;
					updateMessage = (updateMessage.length() > 0 ? updateMessage + "," : updateMessage)
							+ String.format(chapterFormat, newChapter.getAuthor());
				}
				else if (compareVolumes(newChapter, oldChapter))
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
	public boolean compareVolumes(Catalog newChapter, Catalog oldChapter)
	{
		boolean result = false;

		List<Listing> oldVolumes = oldChapter.getSections();
		List<Listing> newVolumes = newChapter.getSections();
		if (oldVolumes != null && newVolumes != null)
		{
			final int volumeCount = newVolumes.size();

			newChapterNames = "";
			for (int k = 0; k < volumeCount; k++)
			{
				Listing newVolume = newVolumes.get(k);
				Listing oldVolume = (k < oldVolumes.size()) ? oldVolumes.get(k) : null;
				if (oldVolume == null || !newVolume.getKind().equals(oldVolume.getKind()))
				{
					oldVolume = null;
					for (Listing volume : oldVolumes)
					{
						if (volume.getKind().equals(newVolume.getKind()))
						{
							oldVolume = volume;
							break;
						}
					}
				}

				if (oldVolume == null)
				{
					for (Chapter item : newVolume.getEntries())
					{
						newChapterNames = newChapterNames + (newChapterNames.length() > 0 ? "," + item.getChapterId() : item.getChapterId());
					}
					result = true;
				}
				else if (compareChapters(newChapter.getAuthor(), newVolume, oldVolume))
				{
					result = true;
				}
			}

			// if a chapter have any volume update add a volume message
			if (result)
			{
				updateMessage = (updateMessage.length() > 0 ? updateMessage + "," : updateMessage)
						+ String.format(updateFormat, newChapter.getAuthor(), newChapterNames);
			}
		}

		return result;
	}

	/**
	 * check if volume has updates or not
	 */
	public boolean compareChapters(String bookTitle, Listing newVolume, Listing oldVolume)
	{
		boolean result = false;

		List<Chapter> newItems = newVolume.getEntries();
		List<Chapter> oldItems = oldVolume.getEntries();
		if (newItems != null && newItems.size() != 0 && oldItems != null)
		{
			final int newItemCount = newItems.size();
			for (int k = 0; k < newItemCount; k++)
			{
				Chapter newItem = newItems.get(k);
				Chapter oldItem = (k < oldItems.size()) ? oldItems.get(k) : null;
				if (oldItem == null || !oldItem.getTitle().equals(newItem.getTitle()))
				{
					oldItem = null;
					for (Chapter item : oldItems)
					{
						if (item.getTitle().equals(newItem.getTitle()))
						{
							oldItem = item;
							break;
						}
					}
				}

				if (oldItem == null)
				{
					newChapterNames = newChapterNames + (newChapterNames.length() > 0 ? "," + newItem.getChapterId() : newItem.getChapterId());
					result = true;
				}
			}

		}

		return result;
	}

	/**
	 * Reset by compareVolumes and appended by compareChapters, so compareChapters only gives
	 * correct names when called from compareVolumes.
	 */
	private String newChapterNames;

	private String updateMessage;

	@Override
	public void handleMessage(Message msg)
	{
		// msg.obj must be a BookMeta, as BookUpdateThread.onSuccess posts.
		BookMeta newBook = (BookMeta) msg.obj;

		// compare with the cached copy of the book
		BookMeta oldBook = BookUpdateCache.loadBook(newBook.getAuthor());
		// A book with no cached copy counts as updated, with no change text of its own.
		updateMessage = "";
		// With no cached copy the comparison is skipped and the message stays empty. An unchanged
		// book keeps any earlier mark, since nothing here unmarks it.
		if (oldBook == null || compareBooks(newBook, oldBook))
		{
			// mark as updates
			BookUpdateCache.markUpdated(newBook.getAuthor(), updateMessage);
			// Saved only when marked, so the next check compares against this version.
			BookUpdateCache.saveBook(newBook);
		}

		// Runs for every message, changed or not, so the thread's count reaches the number of
		// requests.
		updateThread.onTaskDone();
	}
}

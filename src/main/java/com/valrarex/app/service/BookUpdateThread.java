/*
 * Runs one update check on its own thread. It prepares a Looper, builds an UpdateHandler bound to
 * it, and starts an uncached loadBook for every favourite. It drops update entries whose book is
 * no longer a favourite, then loops until every request has called onTaskDone. A successful
 * download is posted to the handler, which compares it with the cached copy before counting it;
 * errors and null results are counted at once. After the loop it saves the update list and shows a
 * notification if any updates remain.
 */
package com.valrarex.app.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.valrarex.app.R;
import com.valrarex.app.loader.DownloadError;
import com.valrarex.app.loader.PageCallback;
import com.valrarex.app.loader.ProtobufLoader;
import com.valrarex.app.util.AppVars;
import com.valrarex.app.view.readercenter.ReaderCenterActivity;
import com.valrarex.catalog.Book;
import com.valrarex.catalog.BookMeta;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class BookUpdateThread extends Thread implements PageCallback<BookMeta>
{
	/**
	 * Set in run and quit by onTaskDone when the last request finishes.
	 */
	Looper looper;

	/**
	 * Used only for its size, as the number of completions to wait for.
	 */
	List<ProtobufLoader<BookMeta>> pendingRequests = new ArrayList<ProtobufLoader<BookMeta>>();

	UpdateHandler handler = null;

	/**
	 * Incremented atomically by onTaskDone; its value is compared with pendingRequests.size().
	 */
	AtomicInteger finishedCount = new AtomicInteger();

	/**
	 * notify if favorite book is updated.
	 */
	public void notifyIfUpdated()
	{
		// Looks at the whole update map, so entries left from earlier checks also produce a
		// notification.
		if (BookUpdateCache.getUpdateBookMap().size() > 0)
		{
			showUpdateNotification(AppVars.appContext);
		}
	}

	/**
	 * Adds one inbox line per updated uri still found among favourites, as "title:message", and
	 * joins the titles with commas as the content text. For example, A with "x" and B with "" give
	 * lines "A:x" and "B:" and the text "A,B"; if no uri matches, the text stays null.
	 */
	public void showUpdateNotification(Context context)
	{
		Resources resources = context.getResources();
		String contentText = null;
		NotificationCompat.InboxStyle multiLineInbox = new NotificationCompat.InboxStyle();
		multiLineInbox.setBigContentTitle(resources.getString(R.string.update_notification));

		Map<String, String> updateBookMap = BookUpdateCache.getUpdateBookMap();
		for (String bookUri : updateBookMap.keySet())
		{
			Book book = FavoriteManager.getInstance().findFavorite(bookUri);
			if (book != null)
			{
				multiLineInbox.addLine(book.getTitle() + ":" + updateBookMap.get(bookUri));
				contentText = contentText == null ? book.getTitle() : contentText + "," + book.getTitle();
			}
		}

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ic_stat_app).setAutoCancel(true)
				.setContentTitle(resources.getString(R.string.update_notification)).setContentText(contentText).setStyle(multiLineInbox);

		// add content intent to start activity.
		Intent resultIntent = new Intent(context, ReaderCenterActivity.class);
		resultIntent.putExtra("MODE", ReaderCenterActivity.FAVORITES);
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		stackBuilder.addParentStack(ReaderCenterActivity.class);
		stackBuilder.addNextIntent(resultIntent);

		// The uptime serves as the request code and FLAG_UPDATE_CURRENT is set; tapping opens
		// ReaderCenterActivity in favourites mode on top of its parent stack.
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent((int) SystemClock.uptimeMillis(), PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(resultPendingIntent);

		// show notification.
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// A fixed id of 0, so each new notification replaces the last one.
		manager.notify(0, builder.build());
	}

	// Called when a book download succeeds.
	@Override
	public void onSuccess(BookMeta book)
	{
		// Handing the book to the handler runs the comparison on this thread's looper; the handler
		// calls onTaskDone afterwards.
		if (book != null)
		{
			Message message = handler.obtainMessage(20);
			message.obj = book;
			handler.sendMessage(message);
		}
		else
		{
			// A null result still counts as finished, or the loop would never end.
			onTaskDone();
		}
	}

	@Override
	public boolean onError(BookMeta data, DownloadError error)
	{
		onTaskDone();
		return true;
	}

	/**
	 * Quits the loop when the count reaches the number of requests: with 3 favourites, the third
	 * call quits.
	 */
	public void onTaskDone()
	{
		if (finishedCount.addAndGet(1) == pendingRequests.size())
		{
			looper.quit();
		}
	}

	@Override
	public void run()
	{
		// get book list from update list
		Map<String, String> updateBookMap = BookUpdateCache.getUpdateBookMap();
		// The keys are copied into updateBooks before pruning, because unmarkUpdated removes from
		// this map and removing while iterating the live key set would throw
		// ConcurrentModificationException.
		Set<String> bookSet = updateBookMap.keySet();
		List<String> updateBooks = new ArrayList<String>();
		updateBooks.addAll(bookSet);

		// prepare a looper for this thread
		if (Looper.myLooper() == null)
			Looper.prepare();
		try
		{
			looper = Looper.myLooper();
			// Created after Looper.prepare, so the handler's no-argument constructor binds it to
			// this thread's looper.
			handler = new UpdateHandler(this);

			// send update request
			// A copy, as the user may add or remove a favourite while this thread walks the list.
			List<Book> favorites = new ArrayList<Book>(FavoriteManager.getInstance().getFavorites());
			for (Book fav : favorites)
			{
				ProtobufLoader<BookMeta> loader = BookService.loadBook(fav.getAuthor(), this, false);
				this.pendingRequests.add(loader);
			}

			/*
			 * check if favorite book have been deleted or not in update list, remove no-favorite books from update list
			 */
			for (String bookUri : updateBooks)
			{
				boolean isExists = false;
				for (Book fav : favorites)
				{
					if (fav.getAuthor().equals(bookUri))
					{
						isExists = true;
						break;
					}
				}

				if (!isExists)
				{
					// Also posts a change notification through ChangeNotifier.
					BookUpdateCache.unmarkUpdated(bookUri);
				}
			}

			// With no favourites nothing would ever call onTaskDone, so looping would block
			// forever.
			if (this.pendingRequests.size() > 0)
				Looper.loop();

			// update list changed, then save
			BookUpdateCache.saveUpdateBookList();

			// notify if have updates
			notifyIfUpdated();
		}
		finally
		{
			// Quitting in finally stops the looper even when run exits early through an exception.
			Looper.myLooper().quit();
		}
	}

}

/*
 * Keeps favourite books as a PassageGroup read from favorites.pb, sorted by title, behind a
 * singleton that initialize creates and getInstance returns; getInstance is null before
 * initialize. Books are matched by getAuthor(). Changes stay in memory until saveFavorites writes
 * them, and add and remove call the optional listener.
 */
package com.valrarex.app.service;

import android.content.Context;

import com.valrarex.app.util.AppVars;
import com.valrarex.app.util.FileUtil;
import com.valrarex.catalog.Book;
import com.valrarex.catalog.PassageGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FavoriteManager
{
	private static FavoriteManager instance = null;

	private PassageGroup favorites;

	private FavoriteTitleComparator titleComparator = new FavoriteTitleComparator(this);

	public Callback listener = null;

	/**
	 * Reads the file only when it exists and is non-empty. A missing group or a null passage list
	 * becomes an empty list, so the other methods iterate without null checks.
	 */
	public FavoriteManager(Context context)
	{
		File file = context.getFileStreamPath("favorites.pb");
		if (file.exists() && file.length() > 0)
		{
			favorites = FileUtil.readPbInternal(context, PassageGroup.class, "favorites.pb");
		}

		if (favorites == null)
		{
			favorites = new PassageGroup();
			favorites.setFlag(false);
			favorites.setPassages(new ArrayList<Book>());
		}
		else if (favorites.getPassages() == null)
		{
			favorites.setPassages(new ArrayList<Book>());
		}
		
		sortFavorites();
	}

	public static FavoriteManager getInstance()
	{
		return instance;
	}

	public static void initialize(Context context)
	{
		if (instance == null)
		{
			instance = new FavoriteManager(context);
		}
	}

	private void sortFavorites()
	{
		Collections.sort(favorites.getPassages(), titleComparator);
	}

	/**
	 * There is no duplicate check: adding a book twice gives two entries, and removeFavorite then
	 * removes only the first. The whole list is sorted again after each add.
	 */
	public void addFavorite(Book book)
	{
		favorites.getPassages().add(book);
		sortFavorites();

		if (listener != null)
		{
			listener.onComplete();
		}
	}

	public boolean isFavorite(String uri)
	{
		if (uri == null || uri.length() <= 0)
			throw new IllegalArgumentException("Param 'uri' is null");

		List<Book> favorites = getFavorites();
		for (Book book : favorites)
		{
			if (uri.equals(book.getAuthor()))
				return true;
		}

		return false;
	}

	public void saveFavorites()
	{
		FileUtil.writePbInternal(AppVars.appContext, favorites, "favorites.pb");
	}

	/**
	 * Removes only the first match and calls the listener only when something was removed; removal
	 * keeps the order, so no re-sort is needed.
	 */
	public void removeFavorite(String uri)
	{
		if (uri == null || uri.length() <= 0)
			throw new IllegalArgumentException("Param 'uri' is null");

		List<Book> favorites = getFavorites();
		for (int k = 0; k < favorites.size(); k++)
		{
			Book book = favorites.get(k);
			if (uri.equals(book.getAuthor()))
			{
				favorites.remove(k);
				if (listener != null)
				{
					listener.onComplete();
				}
				break;
			}
		}
	}

	public Book findFavorite(String uri)
	{
		if (uri == null || uri.length() <= 0)
			throw new IllegalArgumentException("Param 'uri' is null");

		List<Book> favorites = getFavorites();
		for (int k = 0; k < favorites.size(); k++)
		{
			Book book = favorites.get(k);
			if (uri.equals(book.getAuthor()))
				return book;
		}

		return null;
	}

	/**
	 * Returns the live list, so changes by callers change the favourites; BookUpdateThread copies
	 * it before walking it.
	 */
	public List<Book> getFavorites()
	{
		return this.favorites.getPassages();
	}
}

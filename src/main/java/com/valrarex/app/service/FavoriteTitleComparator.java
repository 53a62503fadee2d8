/*
 * Orders Book objects by String.compareTo on their titles, which compares UTF-16 code units and is
 * case-sensitive, so "B" (66) sorts before "a" (97). Titles must be non-null.
 */
package com.valrarex.app.service;

import com.valrarex.catalog.Book;

import java.util.Comparator;

@SuppressWarnings("rawtypes")
class FavoriteTitleComparator implements Comparator
{
	final FavoriteManager manager;

	FavoriteTitleComparator(FavoriteManager manager)
	{
		this.manager = manager;
	}

	public int compareTitles(Book book1, Book book2)
	{
		return book1.getTitle().compareTo(book2.getTitle());
	}

	@Override
	public int compare(Object object1, Object object2)
	{
		Book book1 = (Book) object1;
		Book book2 = (Book) object2;

		return compareTitles(book1, book2);
	}
}

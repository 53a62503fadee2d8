/*
 * Checks the two local reading records, favourites kept by FavoriteManager and reading positions
 * kept by HistoryManager, against a Robolectric application. Each test builds plain Book or
 * History objects through the static helpers and feeds them to a manager. It asserts on the
 * in-memory list, then builds a second manager on the same context to check what was stored.
 */
package com.valrarex.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.valrarex.app.service.dataobject.History;
import com.valrarex.catalog.Book;

import dataserver.TestData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReaderRecordsTest {
    private Context context;

    @Before
    public void setUp() throws InterruptedException {
        // Waits for the test application before its context is taken, so every manager is built on
        // a started app.
        TestData.awaitApp();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * The second argument is stored as the author; the favourite lookups below use that same
     * string and read it back with getAuthor.
     */
    private static Book book(String title, String uri) {
        Book book = new Book();
        book.setTitle(title);
        book.setAuthor(uri);
        return book;
    }

    @Test
    public void favouritesStaySortedAndPersist() {
        FavoriteManager favorites = new FavoriteManager(context);
        favorites.addFavorite(book("Naruto", "BK:2"));
        favorites.addFavorite(book("Bleach", "BK:1"));
        favorites.addFavorite(book("Monster", "BK:3"));
        // Added as Naruto, Bleach, Monster, yet expected with Bleach first and Naruto last, that
        // is in title order rather than insertion order.
        List<Book> list = favorites.getFavorites();
        assertEquals("Bleach", list.get(0).getTitle());
        assertEquals("Naruto", list.get(2).getTitle());
        assertTrue(favorites.isFavorite("BK:3"));
        assertEquals("Monster", favorites.findFavorite("BK:3").getTitle());
        favorites.removeFavorite("BK:3");
        assertFalse(favorites.isFavorite("BK:3"));
        assertNull(favorites.findFavorite("BK:3"));
        // The reload after saving holds two books, so the removal reached storage.
        favorites.saveFavorites();

        List<Book> reloaded = new FavoriteManager(context).getFavorites();
        assertEquals(2, reloaded.size());
        assertEquals("BK:1", reloaded.get(0).getAuthor());
    }

    @Test(expected = IllegalArgumentException.class)
    public void emptyFavouriteUriIsRefused() {
        // An empty key is refused with IllegalArgumentException rather than answered with false.
        new FavoriteManager(context).isFavorite("");
    }

    private static History history(String uri, String chapter, int page) {
        History h = new History();
        h.bookName = uri;
        h.bookURI = uri;
        h.chapterName = chapter;
        // A null chapter gives a null chapter URI, which the third record relies on.
        h.chapterURI = chapter == null ? null : "PG:" + chapter;
        h.pagePos = page;
        return h;
    }

    @Test
    public void sameDayRecordReusesTheEntry() {
        HistoryManager manager = new HistoryManager(context);
        manager.recordHistory(history("BK:1", "c1", 4));
        History first = manager.getHistories().get(0);
        manager.recordHistory(history("BK:2", "c9", 0));
        // A later record for the same book, with no chapter and page -1, must neither add a second
        // entry nor overwrite the stored chapter and page.
        manager.recordHistory(history("BK:1", null, -1));

        List<History> list = manager.getHistories();
        assertEquals(2, list.size());
        assertSame(first, list.get(0));
        assertEquals("c1", first.chapterName);
        assertEquals("PG:c1", first.chapterURI);
        assertEquals(4, first.pagePos);
        // No save call is made, so a fresh manager seeing BK:1 first shows that recordHistory
        // itself writes through.
        assertEquals("BK:1", new HistoryManager(context).getHistories().get(0).bookURI);
    }
}

/*
 * Drives favourites through the real screens for books served by the TestData rule.
 * LoadingActivity fetches a book and starts BookDetailActivity, whose favorite button toggles the
 * book in and out of FavoriteManager. The reader center in mode 10 lists the favourites.
 * BookUpdateThread checks favourites against the copies kept in BookUpdateCache, marks them in its
 * update map and posts a notification that opens that same mode.
 */
package com.valrarex.app.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valrarex.app.R;
import com.valrarex.app.service.BookService;
import com.valrarex.app.service.BookUpdateCache;
import com.valrarex.app.service.BookUpdateThread;
import com.valrarex.app.service.FavoriteManager;
import com.valrarex.app.view.book.BookDetailActivity;
import com.valrarex.app.view.book.LoadingActivity;
import com.valrarex.app.view.main.MainActivity;
import com.valrarex.app.view.readercenter.ReaderCenterActivity;
import com.valrarex.catalog.BookMeta;

import dataserver.TestData;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
    @Rule
    public TestData data = new TestData();
    /**
     * Read per test instance, after the Robolectric runner has set up the application.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Favourites and marks live in singletons that outlast a test. */
    @Before
    @After
    public void clearFavourites() {
        FavoriteManager.getInstance().getFavorites().clear();
        BookUpdateCache.getUpdateBookMap().clear();
    }

    /**
     * setup() takes the activity through create, start and resume, so its views are laid out
     * before they are read.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The detail screen of the book, opened as a tap on the book opens it. */
    private BookDetailActivity detail(String uri) throws InterruptedException {
        LoadingActivity loading = open(LoadingActivity.class, new Intent(context, LoadingActivity.class).putExtra("URI", uri));
        // The detail screen is started only after the book has been fetched, so this polls until
        // an intent is queued and builds the detail from that same intent.
        TestData.await(() -> shadowOf(loading).peekNextStartedActivity() != null);
        return open(BookDetailActivity.class, shadowOf(loading).getNextStartedActivity());
    }

    /** The titles on the reader center's favourites. */
    private List<String> favourites() {
        // Mode 10 is the same extra that the update notification's intent is checked to carry.
        ReaderCenterActivity center = open(ReaderCenterActivity.class, new Intent(context, ReaderCenterActivity.class).putExtra("MODE", 10));
        ListView list = (ListView) center.findViewById(R.id.shelf_list);
        List<String> titles = new ArrayList<String>();
        // Only rows the ListView has laid out are its children, so a favourite scrolled out of
        // view would not be counted; the lists here hold at most two books.
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.text1)).getText().toString());
        }
        return titles;
    }

    @Test
    public void favouriteIsAddedAndRemovedOnTheDetail() throws Exception {
        data.book("BK:11", "Kappa", 1, 1, 2, 1);
        TextView button = (TextView) detail("BK:11").findViewById(R.id.favorite);
        assertEquals(context.getString(R.string.favorite_add), button.getText().toString());
        button.performClick();
        assertEquals(context.getString(R.string.favorite_remove), button.getText().toString());
        assertTrue(favourites().contains("Kappa"));
        // A new manager on the same context still finds the book, so the click writes the
        // favourite through rather than only changing the shared list.
        assertEquals("Kappa", new FavoriteManager(context).findFavorite("BK:11").getTitle());

        button.performClick();
        assertEquals(context.getString(R.string.favorite_add), button.getText().toString());
        assertFalse(favourites().contains("Kappa"));
        assertFalse(new FavoriteManager(context).isFavorite("BK:11"));
    }

    @Test
    public void updateCheckMarksTheChangedFavouriteAndNotifies() throws Exception {
        data.book("BK:12", "Lambda", 1, 1, 3, 1);
        data.book("BK:13", "Mu", 1, 1, 2, 1);
        detail("BK:13").findViewById(R.id.favorite).performClick();
        detail("BK:12").findViewById(R.id.favorite).performClick();
        // The current book is the one the last detail screen loaded. Removing its first entry and
        // saving it as the kept copy makes the next check see BK:12 as changed.
        BookMeta copy = BookService.getCurrentBook();
        copy.getChapters().get(0).getSections().get(0).getEntries().remove(0);
        BookUpdateCache.saveBook(copy);
        MainActivity main = open(MainActivity.class, new Intent(context, MainActivity.class));
        // The empty view starts hidden, and the second wait below polls until the check's result
        // makes it visible.
        assertEquals(View.GONE, main.findViewById(R.id.main_bookempty).getVisibility());

        BookUpdateThread check = new BookUpdateThread();
        check.start();
        // The thread is awaited first so the update map and the notification are complete before
        // either is read.
        TestData.await(() -> !check.isAlive());
        TestData.await(() -> main.findViewById(R.id.main_bookempty).getVisibility() == View.VISIBLE);
        // The mark for BK:12 is the formatted update text built from the two given arguments.
        assertEquals(context.getString(R.string.book_has_been_updated, "Source 1", "Chapter 3"),
                BookUpdateCache.getUpdateBookMap().get("BK:12"));
        // BK:13's kept copy was not edited, so it is not marked.
        assertFalse(BookUpdateCache.isUpdated("BK:13"));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 0 is the one the check posts; its pending intent is unwrapped to see
        // where a tap leads.
        Notification notification = shadowOf(manager).getNotification(0);
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ReaderCenterActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(10, opens.getIntExtra("MODE", 0));
    }

    @Test
    public void favouriteWithoutAKeptCopyIsMarkedWithNoChangeText() throws Exception {
        data.book("BK:14", "Nu", 1, 1, 2, 1);
        detail("BK:14").findViewById(R.id.favorite).performClick();
        // With the kept copy removed there is nothing to compare, yet the book is still entered in
        // the map, with empty text.
        BookUpdateCache.deleteBook("BK:14");

        BookUpdateThread check = new BookUpdateThread();
        check.start();
        TestData.await(() -> !check.isAlive());
        assertEquals("", BookUpdateCache.getUpdateBookMap().get("BK:14"));
    }
}

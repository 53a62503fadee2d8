/*
 * Opens the reader-center screen in Robolectric as the offline shelf and as the favourites shelf,
 * checks the rows of its list and whether it starts another activity, then checks that the
 * auto-offline prompt keeps a never-ask answer. The offline book is first written to the test's
 * data server and loaded through BookService.
 */
package com.valrarex.app.view.readercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.valrarex.app.R;
import com.valrarex.app.service.BookService;
import com.valrarex.app.service.BookUpdateCache;
import com.valrarex.app.service.FavoriteManager;
import com.valrarex.app.service.OfflineManager;
import com.valrarex.app.service.dataobject.offline.OfflineChapter;
import com.valrarex.app.util.SettingUtil;
import com.valrarex.app.view.offline.AutoOfflineConfirmActivity;
import com.valrarex.catalog.Book;
import com.valrarex.catalog.BookMeta;

import dataserver.TestData;
import dataserver.TestData.Got;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ReaderCenterTest {
    /**
     * Before each test the rule waits for app start-up and starts a server on a new temporary
     * folder, which it deletes afterwards.
     */
    @Rule
    public TestData data = new TestData();
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds, creates, starts and resumes the activity through setup(), passing mode and other as
     * the MODE and OTHER_PARAM extras; other may be null.
     */
    private ReaderCenterActivity open(int mode, String other) {
        Intent intent = new Intent(context, ReaderCenterActivity.class).putExtra("MODE", mode).putExtra("OTHER_PARAM", other);
        return Robolectric.buildActivity(ReaderCenterActivity.class, intent).setup().get();
    }

    /** The title and subtitle of each row. */
    private static String rows(ReaderCenterActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.shelf_list);
        StringBuilder rows = new StringBuilder();
        // Only the list's child views are read, so only rows that have been laid out appear.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.append(((TextView) list.getChildAt(i).findViewById(R.id.text1)).getText()).append('/')
                    .append(((TextView) list.getChildAt(i).findViewById(R.id.text2)).getText()).append(' ');
        }
        // Rows are joined by one space and an empty subtitle keeps its slash, so one row titled
        // Gamma with no subtitle gives "Gamma/".
        return rows.toString().trim();
    }

    private static Book favourite(String title, String uri) {
        Book book = new Book();
        book.setTitle(title);
        book.setAuthor(uri);
        return book;
    }

    @Test
    public void shelvesOpenAsAsked() throws Exception {
        data.book("BK:3", "Gamma", 1, 1, 1, 3);
        Got<BookMeta> got = new Got<BookMeta>();
        BookService.loadBook("BK:3", got, false);
        // The book goes onto the offline shelf with no chapters; await() fails the test if the
        // load takes over 10 s.
        OfflineManager.getInstance().addBook(got.await(), Collections.<OfflineChapter>emptyList());
        ReaderCenterActivity offline = open(20, "AUTOOFFLINE_CONFIRM");
        assertEquals("Gamma/", rows(offline));
        // Opening with the AUTOOFFLINE_CONFIRM parameter must also start the confirmation
        // activity.
        assertEquals(AutoOfflineConfirmActivity.class.getName(), shadowOf(offline).getNextStartedActivity().getComponent().getClassName());

        FavoriteManager.getInstance().addFavorite(favourite("Beta", "BK:2"));
        FavoriteManager.getInstance().addFavorite(favourite("Alpha", "BK:1"));
        BookUpdateCache.markUpdated("BK:2", "Chapter 9");
        ReaderCenterActivity favourites = open(10, null);
        // Alpha is expected first although Beta was added first, and only BK:2 gets the updated
        // subtitle: "Alpha/" + " " + "Beta/" + that string.
        assertEquals("Alpha/ Beta/" + context.getString(R.string.shelf_updated), rows(favourites));
        assertNull(shadowOf(favourites).getNextStartedActivity());
    }

    @Test
    public void autoOfflineAnswerIsKept() {
        AutoOfflineConfirmActivity ask = Robolectric.buildActivity(AutoOfflineConfirmActivity.class).setup().get();
        ((CheckBox) ask.findViewById(R.id.auto_offline_never_ask)).setChecked(true);
        // With never-ask checked, pressing no must finish the prompt, save NeverShowAutoOffline in
        // the setting preferences and leave auto-offline off.
        ask.findViewById(R.id.auto_offline_no).performClick();
        assertTrue(ask.isFinishing());
        assertTrue(context.getSharedPreferences("setting", Context.MODE_PRIVATE).getBoolean("NeverShowAutoOffline", false));
        assertFalse(SettingUtil.autoOffline);
    }
}

/*
 * Robolectric tests of the book search screen. Each test writes book files through the TestData
 * rule and opens BookSearchActivity from the home screen's search control. Keywords are submitted
 * through the input's search editor action. Results are read from SearchResultFragment's adapter
 * items, and the history list is read after the main looper runs its pending work. The tests cover
 * case-insensitive matching, a second page within one search session, rerunning and clearing
 * recent searches, and the not-found toast.
 */
package com.valrarex.app.view.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.valrarex.app.R;
import com.valrarex.app.view.OZListView;
import com.valrarex.catalog.Book;

import dataserver.TestData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    @Rule
    public TestData data = new TestData();

    /**
     * A book without cover or chapters: a cover still loading when its row is reused interrupts
     * the main thread (FileLoader.cancel), which breaks the tests' waits.
     */
    private void book(String id, String title) throws Exception {
        // The folder is named with BK_ plus the id, while the json's author field holds the "BK:"
        // form of the id.
        data.write("books/BK_" + id + "/book.json", TestData.json("title", title, "author", "BK:" + id));
    }

    /** The search screen, opened from the home screen's search control. */
    private static BookSearchActivity open() {
        // A new home screen is built on each call, so each search screen starts fresh and reads
        // the saved history again.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.main_search).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(BookSearchActivity.class, intent).setup().get();
    }

    /** Types the keyword and presses the keyboard's search key. */
    private static SearchResultFragment search(BookSearchActivity activity, String keyword) {
        activity.searchInput.setText(keyword);
        // onEditorAction with IME_ACTION_SEARCH follows the same path as pressing the keyboard's
        // search key.
        activity.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Within one activity, later searches reuse this fragment, which the first test relies on
        // when it keeps its reference.
        return (SearchResultFragment) activity.getFragmentManager().findFragmentById(R.id.search_results);
    }

    private static List<String> titles(SearchResultFragment results) {
        List<String> titles = new ArrayList<String>();
        // Reads the adapter's items directly, so the order is the adapter's and does not depend on
        // layout.
        for (Book book : results.adapter.items) {
            titles.add(book.getTitle());
        }
        return titles;
    }

    private static ListView history(BookSearchActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.search_history);
        // Running the queued main-thread work lets the history rows bind and lay out before the
        // caller reads its children.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    @Test
    public void searchListsMatchesAndPagesOnInTheSameSession() throws Exception {
        book("a", "Red Dragon");
        book("b", "Blue Sky");
        book("c", "Dragon Ball");
        book("d", "dragonfly");
        BookSearchActivity activity = open();
        SearchResultFragment results = search(activity, "dragon");
        TestData.await(() -> results.adapter.getCount() > 0);
        // Titles containing the keyword in any case match, in the order those books were written:
        // a, c, d.
        assertEquals(List.of("Red Dragon", "Dragon Ball", "dragonfly"), titles(results));

        // Eleven matches are more than the first page of ten, so a second page is needed.
        for (int i = 1; i <= 11; i++) {
            book("n" + i, "Night " + i);
        }
        search(activity, "night");
        TestData.await(() -> results.adapter.getCount() == 10);
        // A book added now is not part of the session the next page belongs to.
        book("n0", "Night 0");
        // Scrolling loads the next page. The count ends at 11, not 12, so "Night 0" stays out of
        // this session.
        TestData.await(() -> {
            ((OZListView) results.getView()).scrollContent(400);
            shadowOf(Looper.getMainLooper()).idle();
            return results.adapter.getCount() > 10;
        });
        assertEquals(11, results.adapter.getCount());
    }

    @Test
    public void recentSearchesSearchAgainAndClear() throws Exception {
        book("a", "Red Dragon");
        // "sky" is searched first so "dragon" is the newest entry, at row 0.
        search(open(), "sky");
        SearchResultFragment first = search(open(), "dragon");
        TestData.await(() -> first.adapter.getCount() == 1);

        BookSearchActivity again = open();
        ListView list = history(again);
        assertEquals("dragon", ((TextView) list.getChildAt(0).findViewById(R.id.history_name)).getText().toString());
        // Clicking a history row puts its text back in the input and reruns that search.
        list.performItemClick(list.getChildAt(0), 0, 0);
        SearchResultFragment results = (SearchResultFragment) again.getFragmentManager().findFragmentById(R.id.search_results);
        TestData.await(() -> results.adapter.getCount() == 1);
        assertEquals("dragon", again.searchInput.getText().toString());

        // Position 2 lies past the two history rows, on the footer. After this click, a newly
        // opened search screen's history adapter reports one item.
        list.performItemClick(again.footer, 2, 2);
        assertEquals(1, history(open()).getAdapter().getCount());
    }

    @Test
    public void noMatchSaysNothingWasFound() throws Exception {
        book("a", "Red Dragon");
        // A keyword with no match shows the other_load404 text as a toast.
        search(open(), "zebra");
        String notFound = RuntimeEnvironment.getApplication().getString(R.string.other_load404);
        TestData.await(() -> notFound.equals(ShadowToast.getTextOfLatestToast()));
    }
}

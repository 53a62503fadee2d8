/*
 * Robolectric tests of the home screen's list tabs. Each test fills the TestData rule's served
 * lists, then uses home() to start the app through LoadingScreen into MainActivity. It then waits
 * on fragment adapters and reads the visible texts with shown(). Main-looper time moves only when
 * a helper idles it, so the conditions passed to TestData.await call idle to let loads and timers
 * run. The tests check paging, date headers, the activities that taps start, odd row text, and a
 * refresh that fails.
 */
package com.valrarex.app.view.main;

import static dataserver.TestData.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrarex.app.R;
import com.valrarex.app.util.DateFormats;
import com.valrarex.app.view.OZListView;
import com.valrarex.app.view.book.BookListActivity;
import com.valrarex.app.view.book.LoadingActivity;
import com.valrarex.catalog.PassageGroup;

import dataserver.TestData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    @Rule
    public TestData data = new TestData();

    /**
     * Moves the paused main looper's clock on by millis and runs every task due in that span, so
     * posted delays fire without real waiting.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Builds rows "name 1" to "name count", each with author set to the upper-cased name, a colon
     * and the index. For example, items("Channel", 2) gives "Channel 1"/"CHANNEL:1" and "Channel
     * 2"/"CHANNEL:2".
     */
    private static Object[] items(String name, int count) {
        Object[] rows = new Object[count];
        for (int i = 0; i < count; i++) {
            rows[i] = TestData.json("title", name + " " + (i + 1), "author", name.toUpperCase() + ":" + (i + 1), "language", "cover.png");
        }
        return rows;
    }

    /** Starts the app on its launcher and returns the home screen it moves on to. */
    private static MainActivity home() {
        // setup() runs create, start and resume. Idling 2000 ms lets a delayed start of the next
        // screen run before the next intent is read.
        Activity splash = Robolectric.buildActivity(LoadingScreen.class).setup().get();
        idle(2000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The home screen is built from the exact intent the splash fired, so any extras it set
        // reach MainActivity.
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /** The texts on screen, from the top. */
    private static List<String> shown(Activity activity) {
        // Collects the text views on screen and sorts them by top edge, then by left edge on ties,
        // so rows read top to bottom and left to right.
        List<TextView> views = new ArrayList<TextView>();
        visible(activity.getWindow().getDecorView(), views);
        views.sort(Comparator.comparingInt((TextView v) -> box(v).top).thenComparingInt(v -> box(v).left));
        List<String> texts = new ArrayList<String>();
        for (TextView view : views) {
            texts.add(view.getText().toString());
        }
        return texts;
    }

    private static Rect box(View view) {
        Rect box = new Rect();
        // The returned flag is ignored here; callers only pass views that visible() already found
        // on screen.
        view.getGlobalVisibleRect(box);
        return box;
    }

    private static void visible(View view, List<TextView> into) {
        // A TextView is kept only if part of it is on screen, so rows a list keeps attached but
        // scrolled away are dropped. Other view groups are walked depth first.
        if (view instanceof TextView && view.getGlobalVisibleRect(new Rect())) {
            into.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                visible(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    /** A tap in the middle of the view the text is in, given to the list. */
    private static void tap(View list, String text) {
        TestData.tap(list, find(list, text));
    }

    /** Pulls the list down and holds it there, which starts a refresh once the app's timer ticks. */
    private static long pull(View list) {
        // Every event shares this down time, which ties the moves to one gesture. It is returned
        // so the caller can end the same gesture with ACTION_UP.
        long down = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 100, 0);
        list.dispatchTouchEvent(event);
        // Twenty moves, 20 ms apart, each 20 px lower. The last current point reaches y = 100 + 20
        // * 20 = 500.
        for (int step = 1; step <= 20; step++) {
            idle(20);
            // The list moves on moves that carry their history.
            event = MotionEvent.obtain(down, SystemClock.uptimeMillis() - 10, MotionEvent.ACTION_MOVE, 100, 80 + step * 20, 0);
            // addBatch turns the event's own coordinates into history and makes the batch point
            // current. For step 1, the history sample is at y = 100 and the current one at y =
            // 120.
            event.addBatch(SystemClock.uptimeMillis(), 100, 100 + step * 20, 1, 1, 0);
            list.dispatchTouchEvent(event);
        }
        return down;
    }

    @Test
    public void homeListsChannelsPageByPageAndNewScansByDate() throws Exception {
        // The first page shows ten rows, so the last two of the twelve served channels only arrive
        // after scrolling.
        data.list("channels", items("Channel", 12));
        // day is 86,400,000 ms. Two scans share the later date and one has the earlier date,
        // giving two date groups.
        long day = 24 * 3600 * 1000L, monday = 1765152000000L;
        data.list("newscan", TestData.json("title", "Alpha", "author", "BK:1", "publisher", "Ch 9", "size", monday + day),
                TestData.json("title", "Beta", "author", "BK:2", "publisher", "Ch 2", "size", monday + day),
                TestData.json("title", "Gamma", "author", "BK:3", "publisher", "Ch 5", "size", monday));
        MainActivity activity = home();
        // Fragments are found by their tab tags; this test reads tag "10" for the channel list.
        ChannelListFragment channels = (ChannelListFragment) activity.getFragmentManager().findFragmentByTag("10");
        TestData.await(() -> channels.adapter.getCount() == 10);
        idle(100);
        assertTrue(shown(activity).contains("Channel 1"));

        // Each poll scrolls 400 px and idles, repeating until reaching the end of the list loads
        // the next page and the count hits 12.
        TestData.await(() -> {
            ((OZListView) channels.getView()).scrollContent(400);
            idle(50);
            return channels.adapter.getCount() == 12;
        });
        // Further scrolling brings the last row into view, and the count stays at 12 afterwards.
        for (int i = 0; i < 10; i++) {
            ((OZListView) channels.getView()).scrollContent(400);
            idle(50);
        }
        idle(500);
        assertEquals(12, channels.adapter.getCount());
        assertTrue(shown(activity).contains("Channel 12"));

        // The tab's fragment may not exist until the tab is first shown, hence the null check
        // inside the wait.
        activity.tabHost.setCurrentTabByTag("40");
        TestData.await(() -> {
            NewScanFragment newScans = (NewScanFragment) activity.getFragmentManager().findFragmentByTag("40");
            return newScans != null && newScans.adapter.getCount() == 3;
        });
        idle(100);
        List<String> shown = shown(activity);
        // Expected headers use the app's DateFormats, so they match the text the list shows.
        String later = DateFormats.formatDate(new Date(monday + day)), earlier = DateFormats.formatDate(new Date(monday));
        // Passing the shown list as the message prints the screen's texts when the order check
        // fails.
        assertTrue(shown.toString(), shown.indexOf(later) < shown.indexOf("Alpha") && shown.indexOf("Beta") < shown.indexOf(earlier)
                && shown.indexOf(earlier) < shown.indexOf("Gamma"));
    }

    @Test
    public void listsOpenWhatIsTapped() throws Exception {
        // One book is listed under both a channel and a tag, so both paths lead to the same book.
        data.book("BK:1", "Alpha", 1, 1, 1, 3);
        data.list("channels", TestData.json("title", "Popular", "author", "CH:pop", "language", "cover.png"));
        data.list("CH:pop", "BK:1");
        data.list("tags", TestData.json("title", "Action", "author", "TAG:action", "language", "cover.png"));
        data.list("TAG:action", "BK:1");
        MainActivity activity = home();
        ChannelListFragment channels = (ChannelListFragment) activity.getFragmentManager().findFragmentByTag("10");
        TestData.await(() -> channels.adapter.getCount() == 1);
        idle(100);
        // The channel row's "more" control starts a BookListActivity for that channel.
        find(((OZListView) channels.getView()), activity.getString(R.string.more)).performClick();
        Intent more = shadowOf(activity).getNextStartedActivity();
        BookListActivity books = Robolectric.buildActivity(BookListActivity.class, more).setup().get();
        // The title joins the channels_book string and the channel title with a colon.
        assertEquals(activity.getString(R.string.channels_book) + ":Popular", books.getTitle());
        TestData.await(() -> {
            idle(10);
            return find(books.getWindow().getDecorView(), "Alpha") != null;
        });
        tap(books.findViewById(R.id.book_list), "Alpha");
        Intent book = shadowOf(books).getNextStartedActivity();
        // A tapped book starts LoadingActivity with the book id as its "URI" extra.
        assertEquals(LoadingActivity.class.getName(), book.getComponent().getClassName());
        assertEquals("BK:1", book.getStringExtra("URI"));

        // Rows on tab "30" load asynchronously, so the wait polls the tab content for the tag
        // title.
        activity.tabHost.setCurrentTabByTag("30");
        TestData.await(() -> {
            idle(10);
            return find(activity.findViewById(R.id.tab_content), "Action") != null;
        });
        tap(activity.findViewById(R.id.tab_content), "Action");
        Intent tag = shadowOf(activity).getNextStartedActivity();
        CategoryBookListActivity tagBooks = Robolectric.buildActivity(CategoryBookListActivity.class, tag).setup().get();
        // A tag opens CategoryBookListActivity titled with the tag name alone.
        assertEquals("Action", tagBooks.getTitle());
        TestData.await(() -> {
            idle(10);
            return find(tagBooks.getWindow().getDecorView(), "Alpha") != null;
        });
    }

    @Test
    public void firstPageFlaggedForMoreWithNoRowsEmptiesTheList() throws Exception {
        data.list("channels", items("Channel", 3));
        MainActivity activity = home();
        ChannelListFragment channels = (ChannelListFragment) activity.getFragmentManager().findFragmentByTag("10");
        TestData.await(() -> channels.adapter.getCount() == 3);
        // After a normal three-row load, a page with its flag set and no rows goes straight to
        // onRefreshLoaded. The call returns false and the adapter is left with no rows.
        PassageGroup page = new PassageGroup();
        page.setFlag(true);
        assertFalse(channels.onRefreshLoaded(page));
        assertEquals(0, channels.adapter.getCount());
    }

    @Test
    public void oddRowsShowTheirTextAndAnUnknownUriOpensNothing() throws Exception {
        // The raw title contains brace characters. The screen should show "Notes (draft", with
        // both braces removed.
        data.list("channels", TestData.json("title", "Notes {(draft}", "author", "CH:notes", "language", "cover.png"));
        // This tag's author value lacks the "TAG:" form the other tests use; tapping it must start
        // no activity.
        data.list("tags", TestData.json("title", "Specials", "author", "specials", "language", "cover.png"));
        MainActivity activity = home();
        ChannelListFragment channels = (ChannelListFragment) activity.getFragmentManager().findFragmentByTag("10");
        TestData.await(() -> channels.adapter.getCount() == 1);
        idle(100);
        assertTrue(shown(activity).contains("Notes (draft"));

        activity.tabHost.setCurrentTabByTag("30");
        TestData.await(() -> {
            idle(10);
            return find(activity.findViewById(R.id.tab_content), "Specials") != null;
        });
        tap(activity.findViewById(R.id.tab_content), "Specials");
        // getNextStartedActivity returns null when no activity was started since the last read.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void failedRefreshKeepsTheList() throws Exception {
        data.list("channels", items("Channel", 3));
        MainActivity activity = home();
        ChannelListFragment channels = (ChannelListFragment) activity.getFragmentManager().findFragmentByTag("10");
        TestData.await(() -> channels.adapter.getCount() == 3);
        // Replacing the served list with a truncated JSON array makes the next fetch fail to
        // parse. The three rows already loaded stay in the adapter.
        data.write("lists/channels.json", "[");
        // The pull is held until the failure toast shows, since the refresh starts from the app's
        // timer and not from the release.
        long down = pull(channels.getView());
        String failed = RuntimeEnvironment.getApplication().getString(R.string.msg_online_disconnected);
        TestData.await(() -> {
            idle(50);
            return failed.equals(ShadowToast.getTextOfLatestToast());
        });
        // The lift reuses the pull's down time and the last move's y = 500, ending the same
        // gesture.
        channels.getView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100, 500, 0));
        idle(500);
        assertEquals(3, channels.adapter.getCount());
        assertTrue(shown(activity).containsAll(List.of("Channel 1", "Channel 3")));
    }
}

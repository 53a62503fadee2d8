/*
 * Exercises the horizontal, right-to-left and vertical zoom lists with a six-item adapter and a
 * listener that records page changes and scroll ends. host builds any list type through its
 * (Context, AttributeSet) constructor and attaches it to a bare activity. It also gives the list
 * 40 by 40 header and footer views and clears the listener's record after the first layout. The
 * touch helpers dispatch synthetic MotionEvents, then advance the main looper's clock so flings
 * and animations finish before positions and events are asserted.
 */
package com.valrarex.app.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PageListViewsTest {
    /**
     * Each page is at least 200 by 300 px; isZoomable returns one shared flag so a test can turn
     * zoom on for every page at once, and recycleView does nothing.
     */
    static class Pages extends BaseAdapter implements RecyclableAdapter {
        final Context context;
        boolean zoomable;

        Pages(Context context) {
            this.context = context;
        }

        public int getCount() {
            return 6;
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled view when one is passed in, so repeated layouts do not keep
            // creating views.
            View view = convertView != null ? convertView : new View(context);
            view.setMinimumWidth(200);
            view.setMinimumHeight(300);
            return view;
        }

        public void recycleView(View view) {
        }

        public boolean isZoomable(int position) {
            return zoomable;
        }
    }

    /**
     * Only page changes and scroll ends are kept, as strings, so a whole sequence is compared with
     * one toString.
     */
    static class Events implements ScrollListener {
        final List<String> heard = new ArrayList<>();

        public void onFlingStart(FlingViewMoveDirection direction, FlingViewMoveSpeed speed) {
        }

        public void onPageChanged(int index) {
            heard.add("page " + index);
        }

        public void onScrollEnd() {
            heard.add("end");
        }
    }

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final Pages pages = new Pages(activity);
    private final Events events = new Events();

    private <T extends HorizontalListView> T host(Class<T> type) throws Exception {
        // Every list type used here needs a public (Context, AttributeSet) constructor; null
        // attributes give its defaults.
        T list = type.getConstructor(Context.class, AttributeSet.class).newInstance(activity, null);
        activity.setContentView(list);
        list.setOnScrollListener(events);
        list.setAdapter(pages);
        list.setPosition(0);
        View header = new View(activity);
        header.setLayoutParams(new ViewGroup.LayoutParams(40, 40));
        list.setHeader(header);
        View footer = new View(activity);
        footer.setLayoutParams(new ViewGroup.LayoutParams(40, 40));
        list.setFooter(footer);
        // Anything heard during the first layout is dropped, so assertions see only the events of
        // their own gestures.
        settle(100);
        events.heard.clear();
        return list;
    }

    private static void settle(long millis) {
        // Runs every main-looper task due within the given time, which is how posted layouts and
        // scroll animations complete here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void touch(View list, int action, long downTime, float x, float y) {
        // Every event of one gesture shares its down time, while the event time is the current
        // clock; metaState is 0.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        list.dispatchTouchEvent(event);
        // Events come from a pool, so each one is returned after dispatch.
        event.recycle();
        settle(10);
    }

    /** A quick drag of 90 px whose speed turns a page. */
    private static void swipe(View list, float fromX, float fromY, float dx, float dy) {
        long down = SystemClock.uptimeMillis();
        touch(list, MotionEvent.ACTION_DOWN, down, fromX, fromY);
        // For dx -90 from x 250 the moves land at 220, 190 and 160, and the up at 160, each 10 ms
        // apart on the looper clock.
        for (int step = 1; step <= 3; step++) {
            touch(list, MotionEvent.ACTION_MOVE, down, fromX + dx * step / 3, fromY + dy * step / 3);
        }
        touch(list, MotionEvent.ACTION_UP, down, fromX + dx, fromY + dy);
        // Three seconds let the fling settle onto a page and report the scroll end.
        settle(3000);
    }

    private static void doubleTap(View list, float x, float y) {
        // Two taps at one point 50 ms apart; the final 500 ms lets any zoom finish.
        for (int tap = 0; tap < 2; tap++) {
            long down = SystemClock.uptimeMillis();
            touch(list, MotionEvent.ACTION_DOWN, down, x, y);
            touch(list, MotionEvent.ACTION_UP, down, x, y);
            settle(50);
        }
        settle(500);
    }

    @Test
    public void setPositionShowsThatItem() throws Exception {
        HorizontalZoomListView list = host(HorizontalZoomListView.class);
        list.setPosition(3);
        settle(100);
        assertEquals(3, list.getPosition());
        View shown = list.getViewAt(3);
        // The shown page fills the list width exactly: left edge 0, right edge the list width.
        assertEquals(0, shown.getLeft());
        assertEquals(list.getWidth(), shown.getRight());
    }

    @Test
    public void flingTurnsToTheNextPageLeftToRight() throws Exception {
        HorizontalZoomListView list = host(HorizontalZoomListView.class);
        // A drag to the left moves forward in the left-to-right list; exactly one page change and
        // then one scroll end are heard.
        swipe(list, 250, 200, -90, 0);
        assertEquals(1, list.getPosition());
        assertEquals(0, list.getViewAt(1).getLeft());
        assertEquals("[page 1, end]", events.heard.toString());
    }

    @Test
    public void flingTurnsToTheNextPageRightToLeft() throws Exception {
        RTLHorizontalZoomListView list = host(RTLHorizontalZoomListView.class);
        // In the right-to-left list a drag to the right moves forward, and the new page lines up
        // with the right edge.
        swipe(list, 50, 200, 90, 0);
        assertEquals(1, list.getPosition());
        assertEquals(list.getWidth(), list.getViewAt(1).getRight());
        assertEquals("[page 1, end]", events.heard.toString());
    }

    @Test
    public void lastPageStopsWithTheWholeFooterInView() throws Exception {
        HorizontalZoomListView list = host(HorizontalZoomListView.class);
        View footer = new View(activity);
        footer.setLayoutParams(new ViewGroup.LayoutParams(120, 40));
        // The footer is widened to 120 px after host, so the last page has to scroll further to
        // bring all of it in.
        list.setFooter(footer);
        list.setPosition(5);
        settle(100);
        // A fling past the last page stops with the footer's right edge on the list's right edge.
        swipe(list, 250, 200, -90, 0);
        assertEquals(list.getWidth(), footer.getRight());

        // host replaces the activity's content, so the right-to-left list is laid out alone; its
        // footer must end at the left edge.
        RTLHorizontalZoomListView rtl = host(RTLHorizontalZoomListView.class);
        View rtlFooter = new View(activity);
        rtlFooter.setLayoutParams(new ViewGroup.LayoutParams(120, 40));
        rtl.setFooter(rtlFooter);
        rtl.setPosition(5);
        settle(100);
        swipe(rtl, 50, 200, 90, 0);
        assertEquals(0, rtlFooter.getLeft());
    }

    @Test
    public void flingScrollsDownTheVerticalList() throws Exception {
        VerticalZoomListView list = host(VerticalZoomListView.class);
        swipe(list, 150, 300, 0, -90);
        // Pages are only 300 px tall, so one fling may pass more than one; only the first change
        // and the final scroll end are fixed.
        assertTrue(list.getPosition() >= 1);
        assertEquals("page 1", events.heard.get(0));
        assertEquals("end", events.heard.get(events.heard.size() - 1));
    }

    @Test
    public void doubleTapZoomsOnlyLoadedPages() throws Exception {
        VerticalZoomListView list = host(VerticalZoomListView.class);
        int width = list.getWidth();
        doubleTap(list, 100, 100);
        // While no page is zoomable a double tap leaves the base width alone but still selects the
        // tapped first page.
        assertEquals(width, list.baseWidth);
        assertSame(list.getViewAt(0), list.getSelectedView());

        pages.zoomable = true;
        // The flag is only read through isZoomable, so the adapter is notified and the list relaid
        // out before tapping again.
        pages.notifyDataSetChanged();
        settle(100);
        doubleTap(list, 100, 100);
        // A zoomable page scales the base width by 3/2 in integer arithmetic, for example 480 to
        // 720.
        assertEquals(width * 3 / 2, list.baseWidth);
    }
}

/*
 * Walks the reader flow over books served by the TestData rule. LoadingActivity fetches the book
 * named by the URI extra and starts BookDetailActivity. With a PAGE_URI extra it starts
 * BookPagesActivity instead. The detail screen's reading button starts LoadingActivity again,
 * which then starts the reader. Each screen is reached by waiting for the current activity to
 * start the next and building it from that intent with next and open. Positions are read back from
 * the shared HistoryManager and the current chapter from BookService.
 */
package com.valrarex.app.view.book;

import static dataserver.TestData.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrarex.app.R;
import com.valrarex.app.service.BookService;
import com.valrarex.app.service.HistoryManager;
import com.valrarex.app.service.dataobject.History;
import com.valrarex.app.util.SettingUtil;

import dataserver.TestData;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReadingTest {
    @Rule
    public TestData data = new TestData();
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // SettingUtil.orientation is static, so portrait is set before any activity reads it.
        SettingUtil.orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        data.book("BK:1", "Alpha", 1, 2, 3, 5);
    }

    /** Runs the activity until it starts the next one, and returns that intent. */
    private static Intent next(Activity activity) throws InterruptedException {
        // Polls because the next screen is started only once the book or chapter has been fetched.
        TestData.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // getNextStartedActivity removes the intent, so a later call on the same activity waits
        // for a new start.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Intent book(String uri) {
        return new Intent(RuntimeEnvironment.getApplication(), LoadingActivity.class).putExtra("URI", uri);
    }

    private static List<String> texts(View view, List<String> into) {
        // A right edge of 0 marks a text view not laid out with any width, so only rows placed in
        // the list are collected.
        if (view instanceof TextView && view.getRight() > 0) {
            into.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void bookOpensOnItsDetail() throws Exception {
        Intent detail = next(open(LoadingActivity.class, book("BK:1")));
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        BookDetailActivity activity = open(BookDetailActivity.class, detail);
        TestData.await(() -> activity.chapterList.getChildCount() > 0);
        List<String> shown = texts(activity.chapterList, new ArrayList<String>());
        // The failure message lists what was collected.
        assertTrue(shown.toString(), shown.containsAll(List.of("Volume 1", "Chapter 1", "Chapter 3", "Volume 2")));

        LoadingActivity unknown = open(LoadingActivity.class, book("BK:404"));
        // An unknown book makes the loading screen show a not-found label instead of starting the
        // detail.
        TestData.await(() -> unknown.findViewById(R.id.label1).getVisibility() == View.VISIBLE);
        assertEquals(context.getString(R.string.bvf_notfnd), text(unknown, R.id.label1));
    }

    private static int top(View view) {
        int[] at = new int[2];
        // Window coordinates follow the list's scrolling, so a view's position can be compared
        // before and after a scroll.
        view.getLocationInWindow(at);
        return at[1];
    }

    @Test
    public void chapterListScrollsItsHeadersWithTheRowsAndDropsACancelledPress() throws Exception {
        data.book("BK:3", "Gamma", 1, 2, 30, 1);
        BookDetailActivity detail = open(BookDetailActivity.class, next(open(LoadingActivity.class, book("BK:3"))));
        TestData.await(() -> detail.chapterList.getChildCount() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View cell = find(detail.chapterList, "Chapter 30");
        // The cell's centre, in its parent's coordinates, is where the press is sent.
        int x = cell.getLeft() + cell.getWidth() / 2, y = cell.getTop() + cell.getHeight() / 2;
        long down = SystemClock.uptimeMillis();
        // A DOWN followed by CANCEL at the same point, after which the cell must not be left
        // pressed.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_CANCEL}) {
            detail.chapterList.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
        }
        assertFalse(cell.isPressed());

        // Scrolls 40 px at a time until the second volume's header has been laid out in the list.
        TestData.await(() -> {
            detail.chapterList.scrollContent(40);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            return find(detail.chapterList, "Volume 2") != null;
        });
        View header = find(detail.chapterList, "Volume 2"), row = find(detail.chapterList, "Chapter 1");
        int headerTop = top(header), rowTop = top(row);
        detail.chapterList.scrollContent(10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        // Header and row both move up by exactly the 10 px scrolled, so the header scrolls with
        // the rows instead of staying pinned.
        assertEquals(headerTop - 10, top(header));
        assertEquals(rowTop - 10, top(row));
    }

    @Test
    public void continueReadingOpensTheHistoryPageAndMovesOn() throws Exception {
        History history = new History();
        history.bookURI = "BK:1";
        history.chapterName = "Chapter 2";
        history.chapterURI = "PG:1-1-1-2";
        history.pagePos = 2;
        // Recorded through the shared instance so the detail screen built next finds it.
        HistoryManager.getInstance().recordHistory(history);
        BookDetailActivity detail = open(BookDetailActivity.class, next(open(LoadingActivity.class, book("BK:1"))));
        // pagePos 2 appears as page 3, the label counting pages from 1.
        assertTrue(text(detail, R.id.continue_reading), text(detail, R.id.continue_reading).endsWith("Chapter 2 第3页"));

        detail.findViewById(R.id.continue_reading).performClick();
        // The reading button starts LoadingActivity, which in turn starts the reader.
        Intent reader = next(open(LoadingActivity.class, next(detail)));
        BookPagesActivity activity = open(BookPagesActivity.class, reader);
        assertEquals("PG:1-1-1-2", BookService.getCurrentChapter().getLocale());
        // Third of five pages, again one more than pagePos.
        assertEquals("3/5", text(activity, R.id.page_title));

        View list = activity.findViewById(R.id.ti_html_list);
        TestData.await(() -> list.getWidth() > 0);
        swipe(list, -list.getWidth() / 3f);
        // One forward page turn is recorded at once: pagePos 2 becomes 3.
        assertEquals(3, HistoryManager.getInstance().getHistories().get(0).pagePos);

        // The header link switches the current chapter to PG:1-1-1-1, opens it at its first page
        // and records that chapter in history.
        activity.findViewById(R.id.list_item_header_tv).performClick();
        TestData.await(() -> "PG:1-1-1-1".equals(BookService.getCurrentChapter().getLocale()));
        assertEquals("1/5", text(activity, R.id.page_title));
        assertEquals("PG:1-1-1-1", HistoryManager.getInstance().getHistories().get(0).chapterURI);
    }

    @Test
    public void startReadingOpensTheFirstChapterAndItsLastPageLeadsToTheNext() throws Exception {
        data.book("BK:2", "Beta", 1, 1, 2, 2);
        BookDetailActivity detail = open(BookDetailActivity.class, next(open(LoadingActivity.class, book("BK:2"))));
        // With no history for BK:2 the button shows the start text and leads to the book's first
        // chapter.
        assertEquals(context.getString(R.string.start_reading), text(detail, R.id.continue_reading));
        detail.findViewById(R.id.continue_reading).performClick();
        BookPagesActivity activity = open(BookPagesActivity.class, next(open(LoadingActivity.class, next(detail))));
        assertEquals("PG:2-1-1-1", BookService.getCurrentChapter().getLocale());

        View list = activity.findViewById(R.id.ti_html_list);
        TestData.await(() -> list.getWidth() > 0);
        swipe(list, -list.getWidth() / 3f);
        assertEquals("2/2", text(activity, R.id.page_title));
        // A second forward swipe on the last page brings up the panel whose link is tapped to load
        // the following chapter at its first page.
        swipe(list, -list.getWidth() / 3f);
        ArrayList<View> panel = new ArrayList<View>();
        list.findViewsWithText(panel, context.getString(R.string.list_page_item_header_prev), View.FIND_VIEWS_WITH_TEXT);
        TestData.tap(list, panel.get(0));
        TestData.await(() -> "PG:2-1-1-2".equals(BookService.getCurrentChapter().getLocale()));
        assertEquals("1/2", text(activity, R.id.page_title));
    }

    /** A drag across the list quick enough to turn a page. */
    private static void swipe(View list, float dx) throws InterruptedException {
        long down = SystemClock.uptimeMillis();
        // Starts at two thirds of the width, halfway down; for a width of 300 and dx -100 the
        // moves land near 166.7, 133.3 and 100, and the up at 100.
        float x = list.getWidth() * 2 / 3f, y = list.getHeight() / 2f;
        for (int step = 0; step <= 4; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Math.min keeps the up event at the last move's point, so the gesture ends without a
            // jump.
            float at = x + dx * Math.min(step, 3) / 3;
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, at, y, 0);
            list.dispatchTouchEvent(event);
            event.recycle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // Three seconds let the page turn finish before the title or history is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void chapterWithoutImagesFailsAndIsReported() throws Exception {
        // Emptying this image folder leaves the served chapter without pages.
        for (File page : new File(data.dir, "images/1/1-2-1").listFiles()) {
            page.delete();
        }
        BookDetailActivity detail = open(BookDetailActivity.class, next(open(LoadingActivity.class, book("BK:1"))));
        // Starts reading the adapter's second section directly instead of using the reading
        // button.
        LoadingActivity.startReading(detail.adapter.sections.get(1), 2, detail);
        LoadingActivity loading = open(LoadingActivity.class, next(detail));
        // The wait ends once the test server has a report, and the label is checked after that.
        TestData.await(() -> !data.server.getReports().isEmpty());
        assertEquals(context.getString(R.string.cpt_failed), text(loading, R.id.label1));
        // The single report names the book and the page URI of the chapter that failed.
        assertEquals("[BK:1 PG:1-1-2-1]", data.server.getReports().toString());
    }

    @Test
    public void loadingBarCountsTheBytesOfLargePages() throws Exception {
        LoadingActivity loading = open(LoadingActivity.class, book("BK:1"));
        // Built on the loading activity so that its progress calls move that activity's bar.
        PageLoader pages = new PageLoader(loading);
        for (String page : List.of("1.png", "2.png", "3.png")) {
            // All three pages go through onProgress before any goes through onProgressChanged.
            // With 3,000,000 for each, the bar is expected to read 400 at the end.
            pages.onProgress(page, 3000000);
        }
        for (String page : List.of("1.png", "2.png", "3.png")) {
            pages.onProgressChanged(page, 3000000);
        }
        assertEquals(400, loading.progressBar.getProgress());
    }

    @Test
    public void deepLinkOpensTheReader() throws Exception {
        // A PAGE_URI extra makes the loading screen skip the detail and start the reader on that
        // page's chapter.
        Intent link = book("BK:1").putExtra("PAGE_URI", "PG:1-1-2-3");
        Intent reader = next(open(LoadingActivity.class, link));
        assertEquals(BookPagesActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("PG:1-1-2-3", BookService.getCurrentChapter().getLocale());
    }
}

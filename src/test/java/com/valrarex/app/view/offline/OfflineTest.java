/*
 * Robolectric tests of offline chapter downloads. A book is served through the TestData rule and
 * opened via LoadingActivity into BookDetailActivity. Chapters are chosen on BookOfflineActivity,
 * and the OfflineManager singleton downloads them. Tests check chapter states, stored page files,
 * and the drawable each screen gives a chapter cell. They also cover reading with the server
 * stopped, deletion, and resuming after Wi-Fi broadcasts. Screens are chained by taking each
 * started intent with next() and building the target from it. Main-looper time moves only through
 * idle calls, mostly inside TestData.await conditions.
 */
package com.valrarex.app.view.offline;

import static dataserver.TestData.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.app.NotificationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import com.valrarex.app.service.BookService;
import com.valrarex.app.service.HistoryManager;
import com.valrarex.app.service.ImageLRUCache;
import com.valrarex.app.service.dataobject.History;
import com.valrarex.app.util.SettingUtil;
import com.valrarex.app.view.HorizontalListView;
import com.valrarex.app.view.book.BookPagesActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.valrarex.app.R;
import com.valrarex.app.service.OfflineManager;
import com.valrarex.app.service.dataobject.offline.OfflineBook;
import com.valrarex.app.service.dataobject.offline.OfflineChapter;
import com.valrarex.app.service.dataobject.offline.OfflineState;
import com.valrarex.app.view.book.BookDetailActivity;
import com.valrarex.app.view.book.BookOfflineActivity;
import com.valrarex.app.view.book.LoadingActivity;
import com.valrarex.app.view.readercenter.ReaderCenterActivity;

import dataserver.TestData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class OfflineTest {
    @Rule
    public TestData data = new TestData();
    /**
     * Application context used to build intents, read strings and reach system services.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() runs create, start and resume on the activity built from the given intent.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the activity until it starts the next one, and returns that intent. */
    private static Intent next(Activity activity) throws InterruptedException {
        // peek leaves the intent queued, so the following get returns the same intent once the
        // wait sees it.
        TestData.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The book's detail, as the loading screen opens it. */
    private BookDetailActivity detail(String uri) throws InterruptedException {
        // LoadingActivity takes the book id as its "URI" extra and starts the detail screen, whose
        // intent is then used to build it.
        return open(BookDetailActivity.class, next(open(LoadingActivity.class, new Intent(context, LoadingActivity.class).putExtra("URI", uri))));
    }

    /** Opens the choosing screen from the detail, taps the chapters and confirms. */
    private static void choose(BookDetailActivity detail, String... chapters) throws InterruptedException {
        detail.findViewById(R.id.offline_download).performClick();
        BookOfflineActivity offline = open(BookOfflineActivity.class, next(detail));
        for (String chapter : chapters) {
            // Each tap toggles one chapter cell on the choosing screen.
            tap(offline.findViewById(R.id.chapter_list), chapter);
        }
        offline.findViewById(R.id.offline_confirm).performClick();
        // Confirming must close the choosing screen.
        assertTrue(offline.isFinishing());
    }

    private static OfflineBookDetailActivity page(String uri) {
        // Opens the offline book page straight from the book URI, skipping the shelf.
        return open(OfflineBookDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), OfflineBookDetailActivity.class).putExtra("URI", uri));
    }

    /** The laid out text view that shows text, once it shows. */
    private static TextView shown(Activity activity, String text) throws InterruptedException {
        // The view can appear only after the adapter binds, so the lookup is polled while time
        // moves 10 ms per try.
        TestData.await(() -> {
            idle(10);
            return find(activity.getWindow().getDecorView(), text) != null;
        });
        // Looked up again because the wait's condition can only return a boolean, not the view it
        // found.
        return find(activity.getWindow().getDecorView(), text);
    }


    /** A tap in the middle of the cell that shows text, given to the list. */
    private static void tap(View list, String text) throws InterruptedException {
        // The list's context is cast to its activity so the cell can be found through that
        // activity's window.
        TestData.tap(list, shown((Activity) list.getContext(), text));
    }

    /** Waits until a laid out cell shows text on the background. */
    private static void assertCell(Activity activity, String text, int background) throws InterruptedException {
        TestData.await(() -> {
            idle(10);
            TextView cell = find(activity.getWindow().getDecorView(), text);
            // Compares the resource id the background was inflated from, which tells which state
            // drawable the adapter picked for the cell.
            return cell != null && shadowOf(cell.getBackground()).getCreatedFromResId() == background;
        });
    }

    @Test
    public void chosenChaptersDownloadAndShowAsKept() throws Exception {
        data.book("BK:21", "Delta", 1, 1, 3, 2);
        BookDetailActivity detail = detail("BK:21");
        // Only chapters 1 and 3 are chosen, so chapter 2 must end up not stored.
        choose(detail, "Chapter 1", "Chapter 3");
        OfflineBook book = OfflineManager.getInstance().getBook("BK:21");
        TestData.await(() -> book.getState() == OfflineState.FINISH);
        // Each chosen chapter ends FINISH with both page images, 1.png and 2.png, in its storage
        // folder.
        for (String chapter : List.of("PG:21-1-1-1", "PG:21-1-1-3")) {
            assertEquals(OfflineState.FINISH, book.offlineChapters.get(chapter).getState());
            for (String name : List.of("1.png", "2.png")) {
                assertTrue(new File(book.offlineChapters.get(chapter).storagePath(), name).isFile());
            }
        }
        // Only the two chosen chapters have entries.
        assertEquals(2, book.offlineChapters.size());
        assertEquals(context.getString(R.string.offline_book_dld, "Delta"), ShadowToast.getTextOfLatestToast());

        // Reloading from storage shows the kept chapters persist beyond in-memory state, and
        // chapter 2 is absent.
        OfflineManager.getInstance().loadBooks();
        assertTrue(OfflineManager.getInstance().hasChapter("BK:21", "PG:21-1-1-1"));
        assertTrue(OfflineManager.getInstance().hasChapter("BK:21", "PG:21-1-1-3"));
        assertFalse(OfflineManager.getInstance().hasChapter("BK:21", "PG:21-1-1-2"));

        // Reopening the choosing screen shows chapter 1 with the saved background and chapter 2
        // with the plain one.
        detail.findViewById(R.id.offline_download).performClick();
        BookOfflineActivity again = open(BookOfflineActivity.class, next(detail));
        assertCell(again, "Chapter 1", R.drawable.offline_chapter_saved_bg);
        assertCell(again, "Chapter 2", R.drawable.offline_chapter_bg);

        ReaderCenterActivity center = open(ReaderCenterActivity.class, new Intent(context, ReaderCenterActivity.class).putExtra("MODE", 20));
        ListView shelf = (ListView) center.findViewById(R.id.shelf_list);
        // The row position comes from the laid-out title view, so the click lands on the shelf row
        // for this book.
        int row = shelf.getPositionForView(shown(center, "Delta"));
        shelf.performItemClick(shelf.getChildAt(row), row, row);
        OfflineBookDetailActivity page = open(OfflineBookDetailActivity.class, next(center));
        assertEquals("Delta", page.titleBar.getTitle());
        // The offline page lists only downloaded chapters, both drawn with the ready mask.
        assertCell(page, "Chapter 1", R.drawable.chapter_ready_mask);
        assertCell(page, "Chapter 3", R.drawable.chapter_ready_mask);
        assertNull(find(page.getWindow().getDecorView(), "Chapter 2"));
    }

    @Test
    public void downloadShowsProgressAndSpeedAndPauses() throws Exception {
        // An image server that sends half of a 100-byte page, then holds the rest until released,
        // and then sends it in two parts.
        CountDownLatch release = new CountDownLatch(1);
        // Port 0 lets the system choose a free loopback port, which is read back through
        // getAddress().
        HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        slow.createContext("/", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            // Declares 100 bytes, then sends them in parts: 50 at once, 20 after release, and 30 a
            // second later.
            exchange.sendResponseHeaders(200, 100);
            exchange.getResponseBody().write(new byte[50]);
            exchange.getResponseBody().flush();
            try {
                // The wait is capped at 4 s, so the handler still ends if release never happens.
                release.await(4, TimeUnit.SECONDS);
                exchange.getResponseBody().write(new byte[20]);
                exchange.getResponseBody().flush();
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the final 30 bytes are still written afterwards.
                Thread.currentThread().interrupt();
            }
            exchange.getResponseBody().write(new byte[30]);
            exchange.close();
        });
        slow.start();
        try {
            data.book("BK:22", "Epsilon", 1, 1, 1, 1);
            // The chapter's only page points at the slow server, so its download follows the
            // handler's timing.
            data.write("books/BK_22/PG_22-1-1-1.json", List.of("http://127.0.0.1:" + slow.getAddress().getPort() + "/1.png"));
            choose(detail("BK:22"), "Chapter 1");
            OfflineBookDetailActivity page = page("BK:22");
            // A one-element array lets the condition keep a result across polls, since captured
            // locals must be effectively final.
            boolean[] speed = {false};
            TestData.await(() -> {
                idle(250);
                // The title shows the speed as name(NKB/s) while bytes arrive; once seen, the flag
                // stays set.
                speed[0] |= page.titleBar.getTitle().toString().matches("Epsilon\\(\\d+KB/s\\)");
                TextView cell = find(page.getWindow().getDecorView(), "Chapter 1");
                return speed[0] && cell != null
                        && ((LayerDrawable) cell.getBackground()).findDrawableByLayerId(R.id.chapter_download_progress).getLevel() == 5000;
            });

            OfflineChapter chapter = OfflineManager.getInstance().getBook("BK:22").offlineChapters.get("PG:22-1-1-1");
            // Tapping a downloading cell pauses it, and the cell then shows the
            // offline_chapter_paused text.
            tap(page.findViewById(R.id.chapter_list), "Chapter 1");
            String paused = context.getString(R.string.offline_chapter_paused, "Chapter 1");
            shown(page, paused);
            // Release lets the handler write more bytes after the pause, and the test waits until
            // no download workers remain.
            release.countDown();
            TestData.await(() -> !OfflineManager.getInstance().hasWorkers());
            assertEquals(OfflineState.PAUSE, chapter.getState());
            // The page the pause cut short at 70 bytes and deleted is not counted as done.
            assertEquals(70, chapter.progress);

            // Tapping the paused cell restarts it. The page then arrives in full, leaving 100
            // bytes on disk and a ready mask on the cell.
            tap(page.findViewById(R.id.chapter_list), paused);
            assertCell(page, "Chapter 1", R.drawable.chapter_ready_mask);
            assertEquals(100, new File(chapter.storagePath(), "1.png").length());
        } finally {
            slow.stop(0);
        }
    }

    @Test
    public void leftPageGivesUpTheCellsOfItsChapters() throws Exception {
        data.book("BK:26", "Iota", 1, 1, 1, 1);
        choose(detail("BK:26"), "Chapter 1");
        OfflineChapter chapter = OfflineManager.getInstance().getBook("BK:26").offlineChapters.get("PG:26-1-1-1");
        TestData.await(() -> chapter.getState() == OfflineState.FINISH);
        // Setting PAUSE after the download finished makes the page draw a paused cell with no live
        // download behind it.
        chapter.setState(OfflineState.PAUSE);
        ActivityController<OfflineBookDetailActivity> page = Robolectric.buildActivity(OfflineBookDetailActivity.class,
                new Intent(context, OfflineBookDetailActivity.class).putExtra("URI", "BK:26")).setup();
        shown(page.get(), context.getString(R.string.offline_chapter_paused, "Chapter 1"));
        // Running the page through pause, stop and destroy must remove its cell from
        // DownloadItemView's lookup by page URI.
        page.pause().stop().destroy();
        assertNull(DownloadItemView.findByPageUri("PG:26-1-1-1"));
    }

    @Test
    public void chapterWithoutPagesFailsAndFinishesWhenQueuedAgain() throws Exception {
        data.book("BK:23", "Zeta", 1, 1, 1, 2);
        File pages = new File(data.dir, "books/BK_23/PG_23-1-1-1.json");
        // The page list is kept in memory before the file is deleted, so it can be restored later.
        byte[] list = Files.readAllBytes(pages.toPath());
        pages.delete();
        choose(detail("BK:23"), "Chapter 1");
        OfflineChapter chapter = OfflineManager.getInstance().getBook("BK:23").offlineChapters.get("PG:23-1-1-1");
        // With no page list, the chapter's download ends in ERROR.
        TestData.await(() -> chapter.getState() == OfflineState.ERROR);

        OfflineBookDetailActivity page = page("BK:23");
        String failed = context.getString(R.string.offline_chapter_error, "Chapter 1");
        assertCell(page, failed, R.drawable.chapter_error_mask);
        // Restoring the file before the tap lets the retried download succeed.
        Files.write(pages.toPath(), list);
        // Tapping a failed cell queues the chapter again, and it then reaches FINISH.
        tap(page.findViewById(R.id.chapter_list), failed);
        assertCell(page, "Chapter 1", R.drawable.chapter_ready_mask);
        assertEquals(OfflineState.FINISH, chapter.getState());
    }
    @Test
    public void downloadedChaptersAreReadFromDisk() throws Exception {
        data.book("BK:24", "Eta", 1, 1, 2, 2);
        // Chapter 2's page list is rewritten to a single image path, so it has one page, as the
        // later "1/1" check shows.
        data.write("books/BK_24/PG_24-1-1-2.json", List.of("images/24/1-1-2/1.png"));
        choose(detail("BK:24"), "Chapter 1", "Chapter 2");
        TestData.await(() -> OfflineManager.getInstance().getBook("BK:24").getState() == OfflineState.FINISH);
        // Stopping the server makes network fetches fail, so the reader must use the stored files.
        data.server.stop();
        History history = HistoryManager.getInstance().findByBookUri("BK:24");
        history.chapterURI = "PG:24-1-1-1";
        // The zero-based position 1 makes the reader open on the second of two pages, shown as
        // "2/2".
        history.pagePos = 1;
        // Initialises the image cache, which the wait below polls for the page's bitmap.
        ImageLRUCache.init(context);

        OfflineBookDetailActivity page = page("BK:24");
        TextView continueReading = (TextView) page.findViewById(R.id.continue_reading);
        assertTrue(continueReading.getText().toString(), continueReading.getText().toString().endsWith("Chapter 1 第2页"));
        continueReading.performClick();
        BookPagesActivity reader = open(BookPagesActivity.class, next(page));
        assertEquals("2/2", ((TextView) reader.findViewById(R.id.page_title)).getText().toString());
        // The second page's title serves as the cache key for its image, and the wait ends once
        // that bitmap is cached.
        String image = BookService.getCurrentChapter().getBooks().get(1).getTitle();
        TestData.await(() -> {
            idle(10);
            return ImageLRUCache.getInstance().getBitmap(image) != null;
        });

        // Tapping the list header view shows the title_reach_bottom toast and leaves chapter 1
        // current.
        reader.findViewById(R.id.list_item_header_tv).performClick();
        assertEquals(context.getString(R.string.title_reach_bottom), ShadowToast.getTextOfLatestToast());
        assertEquals("PG:24-1-1-1", BookService.getCurrentChapter().getLocale());
        HorizontalListView list = (HorizontalListView) reader.findViewById(R.id.ti_html_list);
        ArrayList<View> next = new ArrayList<View>();
        // The view carrying the list_page_item_header_prev text moves to chapter 2, checked
        // through the current chapter's locale.
        list.findViewsWithText(next, context.getString(R.string.list_page_item_header_prev), View.FIND_VIEWS_WITH_TEXT);
        next.get(0).performClick();
        assertEquals("PG:24-1-1-2", BookService.getCurrentChapter().getLocale());
        TestData.await(() -> {
            idle(10);
            // Waits until the first child is laid out flush with the left edge and has some width.
            return list.getViewAt(0) != null && list.getViewAt(0).getLeft() == 0 && list.getViewAt(0).getRight() > 0;
        });
        assertEquals(0, list.getPosition());
        assertEquals("1/1", ((TextView) reader.findViewById(R.id.page_title)).getText().toString());
        // Moving to another chapter also updates the saved history for the book.
        assertEquals("PG:24-1-1-2", HistoryManager.getInstance().findByBookUri("BK:24").chapterURI);
    }

    @Test
    public void selectedChapterIsDeletedAndLeavesTheOfflinePage() throws Exception {
        data.book("BK:41", "Kappa", 1, 1, 2, 1);
        choose(detail("BK:41"), "Chapter 1", "Chapter 2");
        OfflineBook book = OfflineManager.getInstance().getBook("BK:41");
        TestData.await(() -> book.getState() == OfflineState.FINISH);
        File folder = new File(book.offlineChapters.get("PG:41-1-1-1").storagePath());
        assertTrue(folder.isDirectory());

        OfflineBookDetailActivity page = page("BK:41");
        page.findViewById(R.id.offline_delete_chapters).performClick();
        OfflineChapterDeleteActivity delete = open(OfflineChapterDeleteActivity.class, next(page));
        tap(delete.findViewById(R.id.chapter_list), "Chapter 1");
        tap(delete.findViewById(R.id.chapter_list), "Chapter 2");
        // Chapter 2 is tapped twice, selecting and then deselecting it, so only chapter 1 is
        // deleted.
        tap(delete.findViewById(R.id.chapter_list), "Chapter 2");
        delete.findViewById(R.id.offline_delete_confirm).performClick();
        assertTrue(delete.isFinishing());
        // The folder is removed asynchronously, so the test waits for it to go.
        TestData.await(() -> !folder.exists());
        shown(page, "Chapter 2");
        assertNull(find(page.getWindow().getDecorView(), "Chapter 1"));

        // Reloading from storage shows chapter 1 is gone and chapter 2 is still kept.
        OfflineManager.getInstance().loadBooks();
        assertFalse(OfflineManager.getInstance().hasChapter("BK:41", "PG:41-1-1-1"));
        assertTrue(OfflineManager.getInstance().hasChapter("BK:41", "PG:41-1-1-2"));
    }

    /** Wi-Fi goes down, then comes up, as the system broadcasts it. */
    private void wifiComesUp() {
        // The down state is sent first, then the up state. Each state is set on the shadow before
        // its broadcast, so a receiver querying ConnectivityManager sees the same info as the
        // extra.
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo.State state : new NetworkInfo.State[] {NetworkInfo.State.DISCONNECTED, NetworkInfo.State.CONNECTED}) {
            NetworkInfo info = ShadowNetworkInfo.newInstance(state == NetworkInfo.State.CONNECTED ? NetworkInfo.DetailedState.CONNECTED
                    : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, state);
            shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
            context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
            // Idling lets the receivers handle each broadcast before the next state is set.
            idle(10);
        }
    }

    @Test
    public void pausedDownloadResumesWhenWifiComesUp() throws Exception {
        data.book("BK:25", "Theta", 1, 1, 1, 1);
        choose(detail("BK:25"), "Chapter 1");
        OfflineChapter chapter = OfflineManager.getInstance().getBook("BK:25").offlineChapters.get("PG:25-1-1-1");
        TestData.await(() -> chapter.getState() == OfflineState.FINISH);
        OfflineBookDetailActivity page = page("BK:25");
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Marking the finished chapter paused gives the Wi-Fi handling something to resume.
        chapter.setState(OfflineState.PAUSE);
        // With this flag cleared, Wi-Fi coming up posts a notification and starts the confirm
        // screen. The chapter stays paused until "yes" is clicked.
        SettingUtil.neverShowAutoOffline = false;
        wifiComesUp();
        // Reads the notification posted with id 0 and the intent saved in its content
        // PendingIntent.
        Intent opens = shadowOf(shadowOf(notifications).getNotification(0).contentIntent).getSavedIntent();
        assertEquals(ReaderCenterActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(20, opens.getIntExtra("MODE", 0));
        assertEquals("AUTOOFFLINE_CONFIRM", opens.getStringExtra("OTHER_PARAM"));
        AutoOfflineConfirmActivity confirm = open(AutoOfflineConfirmActivity.class, next(page));
        assertEquals(OfflineState.PAUSE, chapter.getState());
        confirm.findViewById(R.id.auto_offline_yes).performClick();
        TestData.await(() -> chapter.getState() == OfflineState.FINISH);

        chapter.setState(OfflineState.PAUSE);
        // With both flags set, the chapter resumes without a confirm screen, and the
        // notification's intent has no OTHER_PARAM extra.
        SettingUtil.neverShowAutoOffline = SettingUtil.autoOffline = true;
        try {
            wifiComesUp();
            TestData.await(() -> chapter.getState() == OfflineState.FINISH);
            assertNull(shadowOf(page).getNextStartedActivity());
            assertFalse(shadowOf(shadowOf(notifications).getNotification(0).contentIntent).getSavedIntent().hasExtra("OTHER_PARAM"));
        } finally {
            // These settings are static, so they are reset in finally whatever the outcome.
            SettingUtil.neverShowAutoOffline = SettingUtil.autoOffline = false;
        }
    }
}

package com.valrarex.app.view.offline;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrarex.app.R;
import com.valrarex.app.service.OfflineManager;
import com.valrarex.app.service.dataobject.offline.OfflineBook;
import com.valrarex.app.service.dataobject.offline.OfflineState;
import com.valrarex.app.view.book.BookDetailActivity;
import com.valrarex.app.view.book.BookOfflineActivity;
import com.valrarex.app.view.book.LoadingActivity;

import dataserver.TestData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class OfflineDeleteTest {
    @Rule
    public TestData data = new TestData();
    private final Context context = RuntimeEnvironment.getApplication();

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Intent next(Activity activity) throws InterruptedException {
        TestData.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The laid out text view that shows text, once it shows. */
    private static TextView shown(Activity activity, String text) throws InterruptedException {
        TestData.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            return find(activity.getWindow().getDecorView(), text) != null;
        });
        return find(activity.getWindow().getDecorView(), text);
    }

    private static TextView find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text) && view.getRight() > 0) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A tap in the middle of the cell that shows text, given to the list. */
    private static void tap(View list, String text) throws InterruptedException {
        View cell = shown((Activity) list.getContext(), text);
        int[] at = new int[2], origin = new int[2];
        cell.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        float x = at[0] - origin[0] + cell.getWidth() / 2f, y = at[1] - origin[1] + cell.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
            list.dispatchTouchEvent(event);
            event.recycle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void selectedChapterIsDeletedAndLeavesTheOfflinePage() throws Exception {
        data.book("BK:41", "Kappa", 1, 1, 2, 1);
        BookDetailActivity detail = open(BookDetailActivity.class, next(open(LoadingActivity.class, new Intent(context, LoadingActivity.class).putExtra("URI", "BK:41"))));
        detail.findViewById(R.id.offline_download).performClick();
        BookOfflineActivity offline = open(BookOfflineActivity.class, next(detail));
        tap(offline.findViewById(R.id.chapter_list), "Chapter 1");
        tap(offline.findViewById(R.id.chapter_list), "Chapter 2");
        offline.findViewById(R.id.offline_confirm).performClick();
        OfflineBook book = OfflineManager.getInstance().getBook("BK:41");
        TestData.await(() -> book.getState() == OfflineState.FINISH);
        File folder = new File(book.offlineChapters.get("PG:41-1-1-1").storagePath());
        assertTrue(folder.isDirectory());

        OfflineBookDetailActivity page = open(OfflineBookDetailActivity.class, new Intent(context, OfflineBookDetailActivity.class).putExtra("URI", "BK:41"));
        page.findViewById(R.id.offline_delete_chapters).performClick();
        OfflineChapterDeleteActivity delete = open(OfflineChapterDeleteActivity.class, next(page));
        tap(delete.findViewById(R.id.chapter_list), "Chapter 1");
        tap(delete.findViewById(R.id.chapter_list), "Chapter 2");
        tap(delete.findViewById(R.id.chapter_list), "Chapter 2");
        delete.findViewById(R.id.offline_delete_confirm).performClick();
        assertTrue(delete.isFinishing());
        TestData.await(() -> !folder.exists());
        shown(page, "Chapter 2");
        assertNull(find(page.getWindow().getDecorView(), "Chapter 1"));

        OfflineManager.getInstance().loadBooks();
        assertFalse(OfflineManager.getInstance().hasChapter("BK:41", "PG:41-1-1-1"));
        assertTrue(OfflineManager.getInstance().hasChapter("BK:41", "PG:41-1-1-2"));
    }
}

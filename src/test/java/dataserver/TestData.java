package dataserver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valrarex.app.loader.DownloadError;
import com.valrarex.app.loader.PageCallback;
import com.valrarex.app.service.HistoryManager;
import com.valrarex.app.util.SettingUtil;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * A test's data server (README, "The data server"): once the app has started, it serves a data
 * folder of its own on a free port, with SettingUtil.dataServer pointing at it, and writes books,
 * lists and images into it. It also waits for loads whose callbacks come on the main looper.
 */
public class TestData extends ExternalResource {
    private final TemporaryFolder folder = new TemporaryFolder();
    public File dir;
    public DataServer server;
    /** The server's URL. */
    public String url;

    @Override
    protected void before() throws Throwable {
        // This runs first, so the start-up thread cannot replace the services after this test has
        // set its server.
        awaitApp();
        folder.create();
        dir = folder.getRoot();
        // Port 0 lets the system pick a free port.
        server = DataServer.start(dir, 0);
        url = SettingUtil.dataServer = server.getUrl();
    }

    @Override
    protected void after() {
        server.stop();
        folder.delete();
    }

    /**
     * Writes the book uri ("BK:id") with catalogs x volumes x chapters and a cover: catalog c is
     * "source c", volume v is "Volume v" (SERIAL first, then VOLUME), chapter n is "Chapter n" with
     * pages uri "PG:id-c-v-n" and that many page images images/id/c-v-n/p.png, listed newest first.
     */
    public JSONObject book(String uri, String title, int catalogs, int volumes, int chapters, int pages) throws IOException {
        // The id is everything after the first colon, so "BK:3" gives "3".
        String id = uri.substring(uri.indexOf(':') + 1);
        JSONArray sources = new JSONArray();
        for (int c = 1; c <= catalogs; c++) {
            JSONArray sections = new JSONArray();
            for (int v = 1; v <= volumes; v++) {
                JSONArray entries = new JSONArray();
                // n counts down, so the chapters are listed newest first: with chapters = 3 the
                // order is Chapter 3, 2, 1.
                for (int n = chapters; n >= 1; n--) {
                    // For example, BK:3 with catalog 1, volume 1 and chapter 2 gives "3-1-1-2".
                    String chapter = id + "-" + c + "-" + v + "-" + n;
                    entries.add(json("chapterId", "Chapter " + n, "title", "PG:" + chapter, "href", "PG:" + chapter));
                    List<String> images = new ArrayList<String>();
                    for (int p = 1; p <= pages; p++) {
                        images.add(image("images/" + id + "/" + c + "-" + v + "-" + n + "/" + p + ".png", 0xff0000ff));
                    }
                    // ':' becomes '_' in file names, so this writes books/BK_3/PG_3-1-1-2.json.
                    write("books/" + uri.replace(':', '_') + "/PG_" + chapter + ".json", images);
                }
                // Only the first volume of each catalog is SERIAL.
                sections.add(json("kind", v == 1 ? "SERIAL" : "VOLUME", "name", "Volume " + v, "entries", entries));
            }
            sources.add(json("title", "source" + c, "author", "Source " + c, "sections", sections));
        }
        // The cover path goes in publisher and the uri in author.
        JSONObject book = json("title", title, "author", uri, "publisher", image("images/" + id + "/cover.png", 0xff00ff00),
                "chapters", sources);
        write("books/" + uri.replace(':', '_') + "/book.json", book);
        return book;
    }

    /** The list channels, tags, newscan or a uri's: book uris or JSONObject items. */
    public void list(String name, Object... rows) throws IOException {
        write("lists/" + name.replace(':', '_') + ".json", rows);
    }

    public void version(int versionCode) throws IOException {
        write("version.json", json("page", versionCode, "bookId", "v" + versionCode));
    }

    /** Writes a 6x8 PNG of one colour and returns its path. */
    public String image(String path, int argb) throws IOException {
        // TYPE_INT_RGB has no alpha, so the alpha byte of argb is dropped.
        BufferedImage image = new BufferedImage(6, 8, BufferedImage.TYPE_INT_RGB);
        // 6 x 8 = 48 pixels; the scan size of 6 in setRGB is the row width.
        int[] pixels = new int[48];
        Arrays.fill(pixels, argb);
        image.setRGB(0, 0, 6, 8, pixels, 0, 6);
        File file = new File(dir, path);
        file.getParentFile().mkdirs();
        ImageIO.write(image, "png", file);
        return path;
    }

    /** Writes text as it is, anything else as JSON. */
    public File write(String path, Object content) throws IOException {
        File file = new File(dir, path);
        file.getParentFile().mkdirs();
        // A String is written raw, not quoted as a JSON string.
        String text = content instanceof String ? (String) content : JSON.toJSONString(content);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    public static JSONObject json(Object... pairs) {
        // An ordered object keeps the keys in the order given. Keys must be Strings, and an odd
        // number of arguments throws on the last pairs[i + 1].
        JSONObject json = new JSONObject(true);
        for (int i = 0; i < pairs.length; i += 2) {
            json.put((String) pairs[i], pairs[i + 1]);
        }
        return json;
    }

    /**
     * Waits until the app's start-up thread has set up the services. The services are static and
     * outlive a test, so the thread of this test's app is joined: until it ends it replaces them.
     */
    public static void awaitApp() throws InterruptedException {
        // Threads are matched by class name, and every matching thread is joined.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().equals("com.valrarex.app.AsyncInitThread")) {
                thread.join();
            }
        }
        // Once the threads are joined, this polls until the services exist.
        await(() -> HistoryManager.getInstance() != null);
    }

    /** Runs the main looper until done, failing after 10 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            // The check comes before each idle, so after 10 s of wall time the test fails instead
            // of looping forever.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep gives background threads time to post their callbacks to the main looper.
            Thread.sleep(5);
        }
    }

    /** A tap in the middle of target, given to the list, and the time the list takes to see a click. */
    public static void tap(View list, View target) {
        int[] at = new int[2], origin = new int[2];
        target.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        // This is the centre of target relative to the list. For example, a 40 x 20 target at
        // (100, 250) in a list at (0, 200) gives x = 120, y = 60.
        float x = at[0] - origin[0] + target.getWidth() / 2f, y = at[1] - origin[1] + target.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Both events share the same down time, so the list sees them as one gesture.
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
            list.dispatchTouchEvent(event);
            event.recycle();
            // 50 ms between down and up keeps the gesture a tap, well short of a long press.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // This gives the list time to run the click it posts after the up event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The laid-out text view under view that shows text, or null. */
    public static TextView find(View view, String text) {
        // getRight() > 0 skips views that match the text but have not been laid out.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text) && view.getRight() > 0) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }


    /** A callback that keeps what it got. */
    public static class Got<T> implements PageCallback<T> {
        /**
         * done is set after value or error, and it is volatile so that the polling thread sees the
         * change.
         */
        public volatile boolean done;
        public T value;
        public DownloadError error;

        public void onSuccess(T target) {
            value = target;
            done = true;
        }

        public boolean onError(T target, DownloadError error) {
            this.error = error;
            done = true;
            return false;
        }

        public T await() throws InterruptedException {
            TestData.await(() -> done);
            // The value is null when the load ended in an error.
            return value;
        }
    }
}

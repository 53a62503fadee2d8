/*
 * Checks the loaders against files that the TestData rule serves over HTTP from data.dir at
 * data.url: a book's metadata through BookService.loadBook, a chapter and its pages through
 * loadVolume and loadPages, an image decoded into an ImageView and the memory cache, a file behind
 * a relative redirect, and the update check. A Got collects a callback's value or error, and its
 * await waits and returns the value; TestData.await waits for a condition the test names.
 */
package com.valrarex.app.loader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;
import com.valrarex.app.background.UpdateChecker;
import com.valrarex.app.cache.CacheManager;
import com.valrarex.app.service.BookService;
import com.valrarex.app.service.ImageLRUCache;
import com.valrarex.app.service.LruBitmapDrawable;
import com.valrarex.app.util.AppVars;
import com.valrarex.catalog.BookMeta;
import com.valrarex.catalog.EntryKind;
import com.valrarex.catalog.Library;
import com.valrarex.catalog.Listing;
import com.valrarex.catalog.ReadingProgress;

import dataserver.TestData;
import dataserver.TestData.Got;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ServerLoadTest {
    @Rule
    public TestData data = new TestData();
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Loads a book and waits; callers check value and error on what comes back.
     */
    private static Got<BookMeta> load(String uri) throws InterruptedException {
        Got<BookMeta> got = new Got<BookMeta>();
        BookService.loadBook(uri, got, false);
        got.await();
        return got;
    }

    @Test
    public void bookComesWithCatalogsVolumesAndChapters() throws Exception {
        // Going by the checks below, the counts are catalogs, volumes per catalog, chapters per
        // volume and pages per chapter.
        data.book("BK:1", "Alpha", 2, 2, 3, 4);
        BookMeta book = load("BK:1").value;
        assertEquals("Alpha", book.getTitle());
        assertEquals("BK:1", book.getAuthor());
        assertEquals(data.url + "images/1/cover.png", book.getPublisher());
        assertEquals(2, book.getChapters().size());
        Listing volume = book.getChapters().get(1).getSections().get(1);
        assertEquals(EntryKind.VOLUME, volume.getKind());
        // With three chapters per volume, entry 0 of catalog 2, volume 2 is chapter 3: entries run
        // from the last chapter back.
        assertEquals("Chapter 3", volume.getEntries().get(0).getChapterId());
        assertEquals("PG:1-2-2-3", volume.getEntries().get(0).getTitle());

        // An unknown book ends with neither a value nor an error, while a malformed book.json is a
        // SERVER_ERROR.
        Got<BookMeta> unknown = load("BK:9");
        assertNull(unknown.error);
        assertNull(unknown.value);
        // BK:2 is stored under books/BK_2; the JSON stops after its first key.
        data.write("books/BK_2/book.json", "{\"title\":");
        assertEquals(DownloadError.SERVER_ERROR, load("BK:2").error);

        // An answer cut short, that does not unzip, fails as well.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // One entry of 4096 zero bytes; cutting the archive to 40 bytes leaves little past the
        // entry's header.
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("book"));
            out.write(new byte[4096]);
        }
        Files.write(new File(data.dir, "images/cut.png").toPath(), Arrays.copyOf(zip.toByteArray(), 40));
        ProtobufLoader<BookMeta> loader = new ProtobufLoader<BookMeta>(data.url + "images/cut.png");
        loader.clazz = BookMeta.class;
        loader.unzip = true;
        Got<BookMeta> cut = new Got<BookMeta>();
        loader.callback = cut;
        loader.startLoad();
        cut.await();
        assertEquals(DownloadError.SERVER_ERROR, cut.error);
    }

    @Test
    public void unchangedBookIsReadFromTheCache() throws Exception {
        JSONObject book = data.book("BK:1", "Alpha", 1, 1, 1, 3);
        File file = new File(data.dir, "books/BK_1/book.json");
        // The modification time is kept so the rewrite below can put it back.
        long time = file.lastModified();
        assertEquals("Alpha", load("BK:1").value.getTitle());
        book.put("title", "Beta");
        // The file now says Beta but keeps its old time, so the book counts as unchanged and the
        // cached Alpha is returned.
        data.write("books/BK_1/book.json", book).setLastModified(time);
        assertEquals("Alpha", load("BK:1").value.getTitle());
        // A time one minute later makes the change show.
        file.setLastModified(time + 60000);
        assertEquals("Beta", load("BK:1").value.getTitle());
    }

    @Test
    public void readerLoadsTheChapterAndThePagesAroundTheHistory() throws Exception {
        // One catalog, one volume, two chapters of eight pages; chapter index 0 is chapter 2,
        // PG:1-1-1-2.
        data.book("BK:1", "Alpha", 1, 1, 2, 8);
        BookMeta book = load("BK:1").value;
        // Book, volume and chapter index are set before loadVolume, which loads the chapter they
        // select.
        BookService.setBook(book);
        BookService.setVolume(book.getChapters().get(0).getSections().get(0));
        BookService.setChapterIndex(0);
        Got<Library> got = new Got<Library>();
        BookService.loadVolume(got);
        Library chapter = got.await();
        assertEquals("PG:1-1-1-2", chapter.getLocale());
        assertEquals(8, chapter.getBooks().size());
        // Page files count from 1, so index 4 is 5.png.
        assertEquals(data.url + "images/1/1-1-2/5.png", chapter.getBooks().get(4).getTitle());

        BookService.setChapter(chapter);
        // With the history at position 4, loadPages starts three loaders, for 5.png, 6.png and
        // 7.png, as the checks below show.
        BookService.currentHistory.pagePos = 4;
        // Removing 6.png makes that one load fail with FILE_NOT_FOUND while its neighbours still
        // succeed.
        new File(data.dir, "images/1/1-1-2/6.png").delete();
        final Map<String, DownloadError> done = new HashMap<String, DownloadError>();
        FileLoader[] loaders = BookService.loadPages(new PageCallback<String>() {
            public void onSuccess(String url) {
                done.put(url, DownloadError.NONE);
            }

            public boolean onError(String url, DownloadError error) {
                done.put(url, error);
                return false;
            }
        }, null);
        assertEquals(3, loaders.length);
        TestData.await(() -> done.size() == 3);
        assertEquals(DownloadError.FILE_NOT_FOUND, done.get(data.url + "images/1/1-1-2/6.png"));
        for (String page : new String[] {"5", "7"}) {
            String url = data.url + "images/1/1-1-2/" + page + ".png";
            assertEquals(DownloadError.NONE, done.get(url));
            // Each page that loaded has a non-empty file in its cache entry.
            assertTrue(new File(CacheManager.getInstance().getEntry(url).fileName).length() > 0);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imageLoaderShowsTheDecodedPage() throws Exception {
        // A PNG in opaque red, 6 pixels wide as checked below.
        String url = data.url + data.image("images/page.png", 0xffff0000);
        // A real activity gives the ImageView a window to be shown in; native graphics mode makes
        // the decode produce real pixels.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView view = new ImageView(activity);
        activity.setContentView(view);
        ImageLoader loader = new ImageLoader(url);
        loader.imageView = view;
        Got<String> got = new Got<String>();
        loader.listener = got;
        loader.restart();
        got.await();
        Bitmap bitmap = ImageLRUCache.getInstance().getBitmap(url);
        assertEquals(6, bitmap.getWidth());
        assertEquals(0xffff0000, bitmap.getPixel(2, 3));
        LruBitmapDrawable shown = (LruBitmapDrawable) view.getDrawable();
        // The view shows the very bitmap the memory cache holds.
        assertSame(bitmap, shown.getBitmap());
        // A row recycled while its image loads cancels the load on the UI thread.
        loader.cancel();
        // interrupted() also clears the flag, so a stray interrupt cannot reach the later waits.
        assertFalse(Thread.interrupted());

        // The memory cache lets the bitmap go, and the cached file turns out broken.
        ImageLRUCache.getInstance().remove(url);
        File file = new File(CacheManager.getInstance().getEntry(url).fileName);
        Files.write(file.toPath(), "broken".getBytes());
        // Decoding the broken file throws IllegalStateException and deletes it.
        assertThrows(IllegalStateException.class, () -> ImageLRUCache.getInstance().getBitmap(url));
        assertFalse(file.exists());

        // The drawable shown before loses its bitmap and reports width 0, the view falls back to
        // the default cover, and without another call from the test a fresh LruBitmapDrawable with
        // the red pixel takes its place.
        assertNull(shown.getBitmap());
        assertSame(AppVars.defaultCover, view.getDrawable());
        assertEquals(0, shown.getIntrinsicWidth());
        TestData.await(() -> view.getDrawable() instanceof LruBitmapDrawable);
        assertEquals(0xffff0000, ((LruBitmapDrawable) view.getDrawable()).getBitmap().getPixel(2, 3));
    }

    @Test
    public void pageMovedByARelativeRedirectAndSentInlineLoads() throws Exception {
        byte[] png = Files.readAllBytes(new File(data.dir, data.image("images/page.png", 0xff00ff00)).toPath());
        // Port 0 lets the system pick a free loopback port; backlog 0 takes the default.
        HttpServer moved = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        moved.createContext("/", exchange -> {
            if (exchange.getRequestURI().getPath().equals("/old/1.png")) {
                // The relative Location has to be resolved against the old URL to reach
                // /new/1.png; -1 means the 302 has no body.
                exchange.getResponseHeaders().set("Location", "/new/1.png");
                exchange.sendResponseHeaders(302, -1);
            } else {
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                exchange.getResponseHeaders().set("Content-Disposition", "inline");
                exchange.sendResponseHeaders(200, png.length);
                exchange.getResponseBody().write(png);
            }
            exchange.close();
        });
        moved.start();
        try {
            String url = "http://127.0.0.1:" + moved.getAddress().getPort() + "/old/1.png";
            FileLoader loader = new FileLoader(url, 0);
            Got<String> got = new Got<String>();
            loader.listener = got;
            loader.restart();
            got.await();
            assertNull(got.error);
            // The cached file is found under the original URL, not the redirected one, and holds
            // the PNG byte for byte.
            assertArrayEquals(png, Files.readAllBytes(new File(CacheManager.getInstance().getEntry(url).fileName).toPath()));
        } finally {
            // Stopped in finally with no wait, so the server goes even when a check fails.
            moved.stop(0);
        }
    }

    @Test
    public void updateCheckKeepsOnlyANewerVersion() throws Exception {
        // Cleared first so the wait below sees only this check's result.
        AppVars.updateInfo = null;
        data.version(AppVars.versionCode + 1);
        UpdateChecker.checkForUpdate();
        TestData.await(() -> AppVars.updateInfo != null);
        assertEquals(AppVars.versionCode + 1, (int) AppVars.updateInfo.getPage());

        data.version(AppVars.versionCode);
        // The later time makes the rewritten version.json count as changed.
        new File(data.dir, "version.json").setLastModified(System.currentTimeMillis() + 60000);
        // A placeholder that a check finding no newer version has to clear.
        AppVars.updateInfo = new ReadingProgress();
        UpdateChecker.checkForUpdate();
        TestData.await(() -> AppVars.updateInfo == null);
    }
}

/*
 * Writes catalog messages to a file with FileUtil.writePbFile and reads them back with readPbFile.
 * It checks fields at each level of a BookMeta tree after the round trip. It also checks that a
 * missing href stops the write with protostuff's UninitializedMessageException, and that a
 * PageEntry file read as a Chapter keeps matching fields.
 */
package com.valrarex.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import io.protostuff.UninitializedMessageException;
import com.valrarex.app.util.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CatalogFileTest {
    private String path;

    @Before
    public void setUp() {
        // Each test uses the same path, books/book.pb under the app's files folder.
        path = new File(RuntimeEnvironment.getApplication().getFilesDir(), "books/book.pb").getPath();
    }

    /**
     * Sets chapterId, title and href from the three arguments in that order; book() passes values
     * such as "Ch 1", "PG:1" and "h1".
     */
    static Chapter chapter(String name, String pages, String href) {
        Chapter c = new Chapter();
        c.chapterId = name;
        c.title = pages;
        c.href = href;
        return c;
    }

    /**
     * Builds one catalog holding one VOLUME listing of two chapters, under a BookMeta whose author
     * holds the uri BK:1.
     */
    static BookMeta book() {
        Listing volume = new Listing();
        volume.kind = EntryKind.VOLUME;
        volume.name = "Vol 1";
        volume.entries = Arrays.asList(chapter("Ch 1", "PG:1", "h1"), chapter("Ch 2", "PG:2", "h2"));
        Catalog catalog = new Catalog();
        catalog.title = "main";
        catalog.author = "Main source";
        catalog.isbn = "http://ref/";
        catalog.sections = Arrays.asList(volume);
        catalog.tags = Arrays.asList("h2");
        BookMeta book = new BookMeta();
        book.title = "Title";
        book.author = "BK:1";
        book.publisher = "cover.png";
        book.series = "http://cover-ref/";
        book.tags = Arrays.asList("a", "b");
        book.chapters = Arrays.asList(catalog);
        return book;
    }

    @Test
    public void bookSurvivesTheFile() {
        FileUtil.writePbFile(book(), path);
        BookMeta read = FileUtil.readPbFile(BookMeta.class, path);
        assertEquals("Title", read.getTitle());
        assertEquals("BK:1", read.getAuthor());
        assertEquals("cover.png", read.getPublisher());
        assertEquals("http://cover-ref/", read.getSeries());
        assertEquals(Arrays.asList("a", "b"), read.getTags());
        Catalog catalog = read.getChapters().get(0);
        assertEquals("Main source", catalog.getAuthor());
        assertEquals("http://ref/", catalog.getIsbn());
        assertEquals(Arrays.asList("h2"), catalog.getTags());
        Listing volume = catalog.getSections().get(0);
        assertEquals(EntryKind.VOLUME, volume.getKind());
        assertEquals("Vol 1", volume.getName());
        assertEquals(2, volume.getEntries().size());
        // The second entry is checked, so a changed list order would fail the test.
        Chapter second = volume.getEntries().get(1);
        assertEquals("Ch 2", second.getChapterId());
        assertEquals("PG:2", second.getTitle());
        assertEquals("h2", second.getHref());
    }

    @Test
    public void missingRequiredFieldRefusesTheWrite() {
        BookMeta book = book();
        // Clears href in the first chapter of the tree; the write must throw before fail() is
        // reached.
        book.chapters.get(0).sections.get(0).entries.get(0).href = null;
        try {
            FileUtil.writePbFile(book, path);
            fail();
        } catch (UninitializedMessageException expected) {
        }
    }

    @Test
    public void unknownFieldIsSkipped() {
        PageEntry page = new PageEntry();
        page.title = "one";
        page.author = "two";
        page.publisher = "three";
        page.coverUrl = "field six";
        FileUtil.writePbFile(page, path);
        // The file is read as a different message type: PageEntry's title comes back as chapterId
        // and its publisher as href, while coverUrl does not land in anchor and does not stop the
        // read.
        Chapter read = FileUtil.readPbFile(Chapter.class, path);
        assertEquals("one", read.getChapterId());
        assertEquals("three", read.getHref());
        assertNull(read.getAnchor());
    }
}

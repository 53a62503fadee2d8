/*
 * Keeps one book's offline copy on disk: the book's fields and chapter map are saved to and loaded
 * from a JSON file in a per-book directory, and the raw book metadata sits in a separate PB file
 * beside it. load reads the JSON once under the object lock, points each chapter back at this book
 * and moves interrupted downloads back to WAITING; save writes the file and also marks the book
 * loaded. restoreHttpCache registers the cover and every chapter's files with the cache manager,
 * and testAllDone reports whether any chapter is still pending. Every path is built from name, so
 * name must be set before any file method runs.
 */
package com.valrarex.app.service.dataobject.offline;

import com.valrarex.app.cache.CacheManager;
import com.valrarex.app.cache.ContentType;
import com.valrarex.app.util.FileUtil;
import com.valrarex.catalog.BookMeta;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class OfflineBook {

    private static final String JSONFILE = "book.json";
    private static final String PBFILE = "book.pb";

    public String name;
    public String bookUri;
    public String coverURL;
    public String coverReferer;
    /**
     * load fills this only with entries whose key and value are both non-null.
     */
    public final Map<String, OfflineChapter> offlineChapters = new HashMap<String, OfflineChapter>();
    public transient BookMeta rawBook = null;

    private transient OfflineState state = OfflineState.UNKNOW;
    private boolean isLoaded = false;

    /**
     * The cover path is the storage directory, then "cover", then the extension CacheManager picks
     * for coverURL.
     */
    public String coverImgPath() {
        return storagePath() + File.separator + "cover" + CacheManager.getFileExtension(null, coverURL);
    }

    public void del() {
        offlineChapters.clear();

        // Chapters are cleared in memory either way, but the directory is deleted only for a
        // non-empty name, because an empty name makes storagePath the base directory itself.
        if (name != null && name.length() > 0)
            FileUtil.deleteRecursive(new File(storagePath()));
    }

    public OfflineState getState() {
        return state;
    }

    public void load() {
        synchronized (this) {
            // Only the first call reads the file; save also sets the flag, so a book saved before
            // it is loaded is never read back from disk.
            if (!isLoaded) {
                // The file is read into a separate instance and its fields copied over, so this
                // object stays the one its chapters point back to.
                OfflineBook book = FileUtil.readJsonFile(OfflineBook.class, storagePath() + File.separator + JSONFILE);

                // The map is emptied even when the file is missing or unreadable, leaving the book
                // with no chapters.
                offlineChapters.clear();
                if (book != null) {
                    name = book.name;
                    bookUri = book.bookUri;
                    coverURL = book.coverURL;
                    coverReferer = book.coverReferer;

                    for (String key : book.offlineChapters.keySet()) {
                        if (key != null) {
                            OfflineChapter chapter = book.offlineChapters.get(key);
                            if (chapter != null) {
                                // Chapter paths are built from book.storagePath(), so each chapter
                                // must point at this instance before any of its file methods is
                                // used.
                                chapter.book = this;
                                // A chapter stored as DOWNLOADING is turned back into WAITING so
                                // it is no longer marked as in progress.
                                if (chapter.getState() == OfflineState.DOWNLOADING) {
                                    chapter.setState(OfflineState.WAITING);
                                }
                                offlineChapters.put(key, chapter);
                            }
                        }
                    }
                }

                isLoaded = true;
            }
        }
    }

    public BookMeta loadPBFile() {
        // The PB file is read only while rawBook is null; a failed read leaves it null, so the
        // next call tries again.
        if (rawBook == null) {
            //没有BookPB对象
            //从PB文件中读取
            rawBook = FileUtil.readPbFile(BookMeta.class, storagePath() + File.separator + PBFILE);
        }
        return rawBook;
    }

    public void restoreHttpCache() {
        File d = new File(storagePath());
        // Nothing happens when the book directory is missing; otherwise the state is saved at the
        // end, because each chapter's restoreHttpCache can move it to FINISH or ERROR.
        if (d.exists() && d.isDirectory()) {
            CacheManager.getInstance().registerExistingFile(coverImgPath(), coverURL, ContentType.Image);

            for (OfflineChapter c : offlineChapters.values()) {
                c.restoreHttpCache();
            }

            save();
        }
    }

    public void save() {
        synchronized (this) {
            //保存数据
            FileUtil.writeJsonFile(this, storagePath() + File.separator + JSONFILE, false);

            isLoaded = true;
        }
    }

    public void savePBFile(BookMeta book) {
        //保存PB对象
        rawBook = book;
        // The directory is created first, since the PB file is written inside it.
        sureDir();
        FileUtil.writePbFile(rawBook, storagePath() + File.separator + PBFILE);
    }

    public void setState(OfflineState state) {
        this.state = state;
    }

    public String storagePath() {
        // Slashes become underscores so the name is one path segment, e.g. "A/B" gives the base
        // directory plus "A_B"; a null name throws NullPointerException.
        return FileUtil.getBaseDir() + name.replace("/", "_");
    }

    public String sureDir() {
        String pathname = storagePath();

        File path = new File(pathname);
        if (!path.exists()) {
            path.mkdirs();
        }
        return pathname;
    }

    public boolean testAllDone() {
        boolean allDone = true;

        for (OfflineChapter c : offlineChapters.values()) {
            // Null and PAUSE chapters are skipped, and a chapter counts as done in ERROR or
            // FINISH, so an empty map returns true.
            if ((c != null) && (!c.isDone()) && c.getState() != OfflineState.PAUSE) {
                allDone = false;
                break;
            }
        }

        return allDone;
    }
}

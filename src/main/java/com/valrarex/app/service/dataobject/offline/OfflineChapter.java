/*
 * Describes one chapter of an offline book and its files: a PB file holding the chapter's page
 * list sits in the book directory, and the page images sit in a subdirectory, both named after
 * pageUri with its "PG:" prefix removed. restoreHttpCache checks each listed page file, registers
 * the ones present with the cache manager and moves the state between FINISH and ERROR to match
 * what is on disk. book must be set before any path method runs, because every path starts from
 * book.storagePath().
 */
package com.valrarex.app.service.dataobject.offline;

import com.valrarex.app.loader.DownloadError;
import com.valrarex.app.cache.CacheManager;
import com.valrarex.app.cache.ContentType;
import com.valrarex.app.util.FileUtil;
import com.valrarex.catalog.PageEntry;
import com.valrarex.catalog.Library;

import java.io.File;

public class OfflineChapter {

    public transient OfflineBook book;
    public transient DownloadError errorType;

    public String name;
    public String referer;
    public String pageUri;
    public String num;
    //ignore deserialization
    public transient int progress = 0;
    /**
     * Starts at -1 until a page count is assigned.
     */
    public int pageCount = -1;

    private OfflineState state = OfflineState.UNKNOW;

    private String getPBFileName() {
        // For example, pageUri "PG:123" gives the book directory plus "123.pb", while storagePath
        // gives the directory "123" beside it.
        return book.storagePath() + File.separator + pageUri.replace("PG:", "") + ".pb";
    }

    public boolean checkFile() {
        File f = new File(getPBFileName());
        // True only when the PB file exists and is non-empty and the image directory exists as
        // well.
        boolean fileExists = f.exists() && (f.length() > 0);

        if (fileExists) {
            fileExists = new File(storagePath()).exists();
        }

        return fileExists;
    }

    public void del() {
        // Nothing is deleted for a null or empty pageUri; with an empty one, storagePath would be
        // the book directory itself.
        if (pageUri != null && pageUri.length() > 0) {
            //delete pb file.
            File f = new File(getPBFileName());
            if (f.exists()) {
                f.delete();
            }

            FileUtil.deleteRecursive(new File(storagePath()));
        }
    }

    public OfflineState getState() {
        return state;
    }

    public boolean isDone() {
        return (state == OfflineState.ERROR) || (state == OfflineState.FINISH);
    }

    public Library loadPBFile() {
        return FileUtil.readPbFile(Library.class, getPBFileName());
    }

    public boolean restoreHttpCache() {
        String pathname = storagePath() + File.separator;

        File d = new File(pathname);
        boolean isExists = true;
        if (d.exists() && d.isDirectory()) {
            //存在数据目录
            int i = 1;
            //读取章节页列表
            Library pageList = loadPBFile();

            if (pageList != null) {
                for (PageEntry item : pageList.getBooks()) {
                    //读取文件，并恢复用于cache的数据
                    String fileName = pathname + i + CacheManager.getFileExtension(null, item.getTitle());

                    File f = new File(fileName);
                    boolean exists = f.exists() && f.length() > 0;
                    if (exists)
                        CacheManager.getInstance().registerExistingFile(fileName, item.getTitle(), ContentType.Image);

                    i++;
                    // isExists stays true only if every listed file is present and non-empty; the
                    // loop keeps going after a miss so the remaining files are still registered.
                    isExists = isExists && exists;
                }

                // Complete files move any other state to FINISH, a FINISH chapter with a missing
                // file drops to ERROR, and other incomplete states are left as they are.
                if (isExists && getState() != OfflineState.FINISH) {
                    //数据有效，设置状态
                    setState(OfflineState.FINISH);
                } else if ((getState() == OfflineState.FINISH) && (!isExists)) {
                    //文件丢失
                    setState(OfflineState.ERROR);
                }

                // An empty page list returns true.
                return isExists;
            }
        }

        // A missing directory or unreadable page list returns false without touching the state.
        return false;
    }

    public void savePBFile(Library pages) {
        //保存PB对象
        book.sureDir();
        FileUtil.writePbFile(pages, getPBFileName());
    }

    public void setState(OfflineState state) {
        synchronized (this) {
            this.state = state;
        }
    }

    public String storagePath() {
        return book.storagePath() + File.separator + pageUri.replace("PG:", "");
    }

}

/*
 * Installs itself as the default handler for uncaught exceptions. On a crash it logs the reader's
 * current book, volume, chapter index and chapter details, waits half a second, commits the
 * analytics session and ends the process.
 */
package com.valrarex.app.util;

import android.content.Context;

import com.valrarex.app.service.AnalyticsHelper;
import com.valrarex.app.service.BookService;
import com.valrarex.catalog.BookMeta;
import com.valrarex.catalog.Library;
import com.valrarex.catalog.Listing;

/**
 * 记录未捕获异常
 *
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /** CrashHandler实例 */
    public static CrashHandler instance;

    /**
     * The context argument is not stored; constructing the handler is what installs it, replacing
     * any earlier default handler.
     */
    public CrashHandler(Context ctx) {
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public static void init(Context ctx) {
        instance = new CrashHandler(ctx);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // 记录出错时阅读器的状态
        String msg = null;
        BookMeta cur = BookService.getCurrentBook();
        // Each level is read only when the level above is non-null, so the message shows how far
        // the state was set, such as "book is null" or ",ChapterType is null".
        if (cur != null) {
            msg = "bookuri:" + cur.getAuthor();
            Listing volume = BookService.getCurrentVolume();
            if(volume != null) {
                msg += ",ChapterType:"+volume.getName() + ",pageindex:"+BookService.getChapterIndex();
                Library chapter = BookService.getCurrentChapter();
                if(chapter != null)
                    msg += ",pages uri:"+chapter.getLocale();
                else
                    msg += ",pages is null";
            } else {
                msg += ",ChapterType is null";
            }
        } else {
            msg = "book is null";
        }
        Logger.fatal("AppExceptionHandler.uncaughtException", ex, "%s", msg);
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            Logger.logFatal("uncaughtException", "Error : ", e);
        }
        AnalyticsHelper.commitSession();
        //退出程序
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
    }

}

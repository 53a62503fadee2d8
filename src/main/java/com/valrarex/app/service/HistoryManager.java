/*
 * Keeps the reading history as a list of History records, newest first, stored as JSON in internal
 * storage. init makes one shared instance and getInstance returns it. The list is loaded on the
 * first getHistories call and shared by every other method, so all callers see the same mutable
 * list. recordHistory moves or adds a record at the front, saves the whole list and then notifies
 * the listener. clear drops the cached list and deletes the file.
 */
package com.valrarex.app.service;

import android.content.Context;

import com.valrarex.app.service.dataobject.History;
import com.valrarex.app.util.AppVars;
import com.valrarex.app.util.FileUtil;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * <b>文件名</b>：HistoryManager.java
 *
 * <p/>
 * <b>包名</b>：com.valrarex.app.service
 *
 * <p/>
 * <b>描述</b>：历史记录管理类
 */
public class HistoryManager {
    /**
     * Null until init runs; init builds it only once, so later init calls with another context
     * change nothing.
     */
    private static HistoryManager instance;
    /**
     * Cached list; null means it is not yet loaded or was cleared, and getHistories fills it on
     * demand.
     */
    private List<History> histories = null;
    /**
     * Called after each recordHistory has saved, on the caller's thread.
     */
    public Callback listener = null;

    /**
     * <p>
     * <b>描述</b>：初始化
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new HistoryManager(context);
        }
    }

    /**
     * <p>
     * <b>描述</b>：获取实例
     *
     * @return
     */
    public static HistoryManager getInstance() {
        return instance;
    }

    public HistoryManager(Context context) {
    }

    /**
     * <p>
     * <b>描述</b>：根据bookURI查找History
     *
     * @param bookURI
     *            出版物的标识
     * @return 对应的history对象，未找到返回空
     */
    public History findByBookUri(String bookURI) {
        History target = null;
        // Returns the first match in list order, which is the newest record for that book because
        // recordHistory always inserts at index 0.
        for (History history : getHistories()) {
            if (history.bookURI.equals(bookURI)) {
                target = history;
                break;
            }
        }
        return target;
    }

    /**
     * <p>
     * <b>描述</b>：记录历史
     */
    public void recordHistory(final History history) {
        // 先查找相同bookURI的最新一条记录，如果是本天内的则复用，否则新建一条。
        List<History> histories = this.getHistories();
        Date nowDate = new Date();
        History seletedHistory = null;
        // Days are compared by their long date strings in the device locale, so two times on the
        // same calendar day match and times on different days do not.
        DateFormat dateFormat = android.text.format.DateFormat.getLongDateFormat(AppVars.appContext);
        String nowDateFormatStr = dateFormat.format(nowDate);
        // The scan stops at the first record for the same book, and that record is reused only if
        // it is from today. Example: the book was last recorded yesterday, so the loop breaks with
        // nothing selected, a new record is added and yesterday's record stays in the list.
        for (int i = 0; i < histories.size(); i++) {
            History tempHistory = histories.get(i);
            boolean isSameBookURI = tempHistory.bookURI.equals(history.bookURI);
            if (isSameBookURI && dateFormat.format(tempHistory.date).equals(nowDateFormatStr)) {
                seletedHistory = tempHistory;
                break;
            } else if (isSameBookURI) {
                break;
            }
        }
        if (seletedHistory == null) {
            // 如果没有历史记录，新建一本书的记录
            seletedHistory = new History();
            seletedHistory.bookName = history.bookName;
            seletedHistory.bookURI = history.bookURI;
        } else {
            // 如果有相同的，修改其顺序
            histories.remove(seletedHistory);
        }
        seletedHistory.date = nowDate;
        seletedHistory.coverURL = history.coverURL;
        seletedHistory.coverReferer = history.coverReferer;
        // Chapter and page fields are copied only when a chapter name is given, so an update
        // without one keeps the position already stored on a reused record.
        if (history.chapterName != null) {
            seletedHistory.chapterTypeName = history.chapterTypeName;
            seletedHistory.chapterName = history.chapterName;
            seletedHistory.chapterURI = history.chapterURI;
            seletedHistory.pagePos = history.pagePos;
        }
        histories.add(0, seletedHistory);
        this.save();
        if (this.listener != null)
            this.listener.onComplete();
    }

    /**
     * <p>
     * <b>描述</b>：保存更改历史
     */
    public void save() {
        FileUtil.writeJsonInternal(AppVars.appContext, histories, "historys.json", false);
    }

    /**
     * <p>
     * <b>描述</b>：获取历史list
     *
     * @return
     */
    public List<History> getHistories() {
        if (histories == null) {
            // If the read yields null, the list starts empty, so callers never get null.
            histories = FileUtil.readJsonList(AppVars.appContext, History.class, "historys.json");
        }
        if (histories == null) {
            histories = new ArrayList<History>();
        }
        return histories;
    }

    /**
     * <p>
     * <b>描述</b>：清除历史记录
     */
    public void clear() {
        // Set to null so the next getHistories reloads from storage instead of returning the old
        // records.
        histories = null;
        FileUtil.deleteInternal(AppVars.appContext, "historys.json");
    }
}

/*
 * Downloads every page of BookService's current chapter, using one PageTask per page. The tasks
 * are kept in a linked list whose order decides which INLINE task starts next. The list also
 * serves as the lock for task state. initTasks builds the list and starts the first few tasks, and
 * each task that ends starts the next waiting one. prioritizeFrom reorders the list around the
 * reading position and cancels downloads that are far away. All managers share one static thread
 * pool whose work queue is a priority queue.
 */
package com.valrarex.app.view.book;

import com.valrarex.app.loader.PageCallback;
import com.valrarex.app.loader.ProgressListener;
import com.valrarex.app.background.NetworkChangeReceiver;
import com.valrarex.app.service.BookService;
import com.valrarex.app.service.ImageLRUCache;
import com.valrarex.app.util.SettingUtil;
import com.valrarex.catalog.PageEntry;
import com.valrarex.catalog.Library;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Multi-page download manager
 */
public class PageTaskManager {
    /**
     * The work queue.
     */
    private static final BlockingQueue<Runnable> workQueue = new PriorityBlockingQueue<>();
    /**
     * After prioritizeFrom, list order is download priority rather than page order, so lookups go
     * through findTask.
     */
    final LinkedList<PageTask> tasks;
    public PageCallback<String> listener;
    public ProgressListener<String> progressListener;
    /**
     * Core and maximum sizes are both maxMission, or 4 when that is not positive. They are read
     * once at class initialization. With equal sizes, the 6-second keep-alive has no extra threads
     * to apply to, and queued work is ordered by the PriorityBlockingQueue's natural ordering.
     */
    static final ThreadPoolExecutor executor = new ThreadPoolExecutor(
            SettingUtil.maxMission <= 0 ? 4 : SettingUtil.maxMission,
            SettingUtil.maxMission <= 0 ? 4 : SettingUtil.maxMission, 6,
            TimeUnit.SECONDS, workQueue);
    /**
     * Reading position used by PageTask.start and by prioritizeFrom.
     */
    int currentIndex;

    /**
     * Finds the index of the page by name
     *
     * @param fileName the file name
     * @return the index
     */
    public int indexOfPage(String fileName) {
        // Linear search by title. Returns the first match, or -1 when there is no chapter or no
        // match.
        Library chapter = BookService.getCurrentChapter();

        if (chapter != null) {
            List<PageEntry> pages = chapter.getBooks();

            for (int i = 0; i < pages.size(); i++) {
                if (pages.get(i).getTitle().equals(fileName)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Initializes new instance of the {@link PageTaskManager} class.
     */
    public PageTaskManager() {
        tasks = new LinkedList<>();
        currentIndex = 0;
    }

    /**
     * Find tasks according to ID
     *
     * @param pageIndex page number
     * @return task
     */
    public PageTask findTask(int pageIndex) {
        // Searches by each task's index field, because list position may not match the page
        // number.
        for (int i = 0; i < tasks.size(); i++) {
            PageTask task = tasks.get(i);

            if (task != null && task.index == pageIndex) {
                return task;
            }
        }
        return null;
    }

    /**
     * Start the queue backup task
     *
     * @return true if started successful
     */
    public boolean startInlineTask() {
        synchronized (tasks) {
            // The first INLINE task in list order wins. The method returns true even when that
            // task's start declines to submit because of the network rules.
            for (int i = 0; i < tasks.size(); i++) {
                PageTask task = tasks.get(i);

                if (task != null && task.state == PageState.INLINE) {
                    task.start();
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Cancel all tasks
     */
    public void cancelAll() {
        synchronized (tasks) {
            if (tasks.size() > 0) {
                for (PageTask task : tasks) {
                    task.cancel();
                }
                tasks.clear();
                // Drops the cancelled loaders that are still waiting in the executor's queue.
                executor.purge();
            }
        }
    }

    /**
     * Initialize all tasks.
     *
     * @param pageIndex current page
     */
    public void initTasks(int pageIndex) {
        // Throws if no chapter is set, because the result is dereferenced. A negative pageIndex is
        // clamped to 0.
        List<PageEntry> pages = BookService.getCurrentChapter().getBooks();
        cancelAll();
        if (pageIndex >= 0) {
            this.currentIndex = pageIndex;
        } else {
            this.currentIndex = 0;
        }
        for (int i = 0; i < pages.size(); i++) {
            PageTask task = new PageTask(this);
            task.index = i;
            tasks.add(task);
        }
        // Starts only as many tasks as the pool has core threads. Each one that ends starts the
        // next INLINE task.
        for (int i = 0; i < Math.min(executor.getCorePoolSize(), tasks.size()); i++) {
            tasks.get(i).start();
        }
    }

    /**
     * Release page cache
     */
    public void releaseMemory() {
        // Evicts every page of the chapter from the image cache by title, then requests garbage
        // collection.
        Library chapter = BookService.getCurrentChapter();

        if (chapter != null) {
            for (PageEntry page : chapter.getBooks()) {

                ImageLRUCache.getInstance().remove(page.getTitle());
            }
        }
        System.gc();
    }

    /**
     * Start the task of the given page
     *
     * @param pageId page number
     * @return always true
     */
    public boolean startTask(int pageId) {
        PageTask task = findTask(pageId);

        if (task != null) {
            task.start();
        }
        return true;
    }

    /**
     * Get page total
     *
     * @return page total
     */
    public int getPageCount() {
        Library chapter = BookService.getCurrentChapter();
        // Returns -1 when no chapter is set.
        return chapter != null ? chapter.getBooks().size() : -1;
    }

    /**
     * Prioritize the download task from current page.
     *
     * @param pageIndex the pageIndex
     */
    public void prioritizeFrom(int pageIndex) {
        // The position is set to one before pageIndex. When it is clamped at either end, the
        // method returns without reordering.
        currentIndex = pageIndex - 1;
        synchronized (tasks) {
            if (currentIndex < 0) {
                currentIndex = 0;
            } else if (currentIndex >= tasks.size()) {
                currentIndex = tasks.size() - 1;
            } else {
                PageTask task = findTask(currentIndex);
                if (task != null
                        && (task.state == PageState.INLINE || task.state == PageState.STARTED)) {

                    TaskIndexComparator comparator = new TaskIndexComparator(
                            this);

                    // Sorting puts the list back in page order. For a list built by initTasks,
                    // position i then holds page i.
                    Collections.sort(tasks, comparator);

                    if (NetworkChangeReceiver.wifiConnected) {
                        // Cancels STARTED tasks five or more places past currentIndex; for
                        // example, currentIndex 3 cancels from place 8. On mobile, only tasks less
                        // than half done are cancelled.
                        for (int i = currentIndex + 5; i < tasks.size(); i++) {
                            PageTask aheadTask = tasks.get(i);
                            if (aheadTask.state == PageState.STARTED) {
                                aheadTask.cancel();
                            }
                        }
                    } else if (NetworkChangeReceiver.mobileConnected) {
                        for (int i = currentIndex + 5; i < tasks.size(); i++) {
                            PageTask aheadTask = tasks.get(i);
                            if (aheadTask.state == PageState.STARTED && aheadTask.getProgressFraction() < 0.5) {
                                aheadTask.cancel();
                            }
                        }
                    }

                    // A view of the current page onward. It is copied out and then cleared, which
                    // leaves tasks holding only earlier pages.
                    List<PageTask> remain = tasks.subList(currentIndex,
                            tasks.size());
                    List<PageTask> list = new ArrayList<PageTask>();

                    list.addAll(remain);
                    remain.clear();

                    if (NetworkChangeReceiver.wifiConnected) {
                        // The earlier pages follow the same cancel rules as the far pages.
                        for (PageTask earlierTask : tasks) {
                            if (earlierTask.state == PageState.STARTED) {
                                earlierTask.cancel();
                            }
                        }
                    } else if (NetworkChangeReceiver.mobileConnected) {
                        for (PageTask earlierTask : tasks) {
                            if (earlierTask.state == PageState.STARTED && earlierTask.getProgressFraction() < 0.5) {
                                earlierTask.cancel();
                            }
                        }
                    }

                    // The earlier pages go last. For example, 6 pages with currentIndex 2 become
                    // 2,3,4,5,0,1.
                    list.addAll(tasks);
                    tasks.clear();
                    tasks.addAll(list);

                    // The bound is SettingUtil.maxMission, not the pool size, so a value of zero
                    // or less starts nothing here. Tasks that are already STARTED ignore the call.
                    for (int i = 0; i < Math
                            .min(SettingUtil.maxMission, tasks.size()); i++) {

                        tasks.get(i).start();
                    }
                } else if (task != null && task.state == PageState.FINISH) {
                    if (currentIndex + 2 < tasks.size()) {
                        task = findTask(currentIndex + 2);
                        if (task != null && task.state == PageState.INLINE) {
                            task.start();
                        }
                    }
                }
            }
        }
    }

    /**
     * Gets the page of specified ID
     *
     * @param pageId the page id
     * @return {@link PageEntry}, null if chapter is invalid
     */
    public PageEntry getPage(int pageId) {
        Library chapter = BookService.getCurrentChapter();
        // List.get throws for a pageId outside the chapter's page range.
        return chapter != null ? chapter.getBooks().get(pageId) : null;
    }
}

/*
 * Orders PageTasks by ascending page index for prioritizeFrom's sort. The raw compare casts both
 * arguments to PageTask.
 */
package com.valrarex.app.view.book;

import java.util.Comparator;

/**
 * The comparator class to compare tasks
 */
class TaskIndexComparator implements Comparator {
    final PageTaskManager manager;

    TaskIndexComparator(PageTaskManager manager) {
        this.manager = manager;
    }

    public int compareByIndex(PageTask first, PageTask second) {
        // For example, indices 2 and 5 give -3, which puts page 2 first.
        return first.index - second.index;
    }

    @Override
    public int compare(Object first, Object second) {
        return compareByIndex((PageTask) first, (PageTask) second);
    }
}

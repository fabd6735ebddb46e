/*
 * Filters a list in place, dropping each element that a caller-supplied predicate accepts.
 */
package com.lb.library;

import java.util.Iterator;
import java.util.List;

/**
 * List helpers.
 */
public class CollectionUtil {

    public interface Filter<T> {
        boolean accept(T t);
    }

    /** Removes every element the filter accepts. */
    public static <T> void removeIf(List<T> list, Filter<T> filter) {
        for (Iterator<T> it = list.iterator(); it.hasNext(); ) {
            if (filter.accept(it.next())) {
                // Removing through the iterator keeps the loop valid; a list whose iterator cannot
                // remove throws here.
                it.remove();
            }
        }
    }
}

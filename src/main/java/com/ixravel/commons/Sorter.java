/*
 * Sorts a list in place by insertion sort; the method is synchronized on the class, so calls run
 * one at a time.
 */
package com.ixravel.commons;

import java.util.Comparator;
import java.util.List;

public class Sorter {

    private static final Comparator naturalOrder = (Comparator<Comparable<Object>>) Comparable::compareTo;

    private Sorter() {
    }

    /**
     * 插入式排序
     */
    public static synchronized <T> void sort(List<T> list, Comparator<? super T> comparator) {
        int i, j;
        T key;
        for (i = 1; i < list.size(); ++i) {
            key = list.get(i);
            // A strict > 0 keeps equal items in their order; e.g. [3,1,2] becomes [1,3,2], then
            // [1,2,3].
            for (j = i; j > 0 && comparator.compare(list.get(j - 1), key) > 0; --j) {
                list.set(j, list.get(j - 1));
            }
            list.set(j, key);
        }
    }

}

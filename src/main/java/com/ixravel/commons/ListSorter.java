/*
 * Sorts a list in place with an iterative quicksort, using either a given comparator or the
 * elements' natural order. sort picks the path: random-access lists are sorted directly, while
 * others are copied into an ArrayList, sorted there and written back. quickSort keeps pending
 * ranges on a stack and calls partition on each one. partition moves the range's middle element to
 * its final place and returns that index, and swap performs every exchange.
 */
package com.ixravel.commons;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.RandomAccess;
import java.util.Stack;

/**
 * 一个列表排序类
 *
 */
public class ListSorter {

    private ListSorter() {
        // 不能创建类的实例
    }

    public static <T extends Comparable<? super T>> void sort(List<T> list) {
        // Natural order is one shared comparator that calls compareTo on the first argument, so a
        // null element throws NullPointerException.
        sort(list, ListSorter.<T>
                getNaturalOrder());
    }

    public static <T> void sort(List<T> list, Comparator<? super T> comparator) {
        // 使用快速排序
        if (list instanceof RandomAccess) {
            // 对于数组序列，可以直接排序
            quickSort(list, comparator);
        } else {
            // 对于非数组序列，需要先装入数组
            ArrayList<T> array = new ArrayList<T>(list);
            // The copy is sorted, then the original list is cleared and refilled from it, so that
            // list must support clear and addAll.
            quickSort(array, comparator);
            list.clear();
            list.addAll(array);
        }
    }


    /**
     * 快速排序
     *
     * @param list  待排序的列表
     * @param order 排序规则
     * @param <T>   元素类型
     */
    private static synchronized <T> void quickSort(List<T> list, Comparator<? super T> order) {
        // 使用栈代替递归，栈中成对保存区间的起始与结束索引
        Stack<Integer> stack = new Stack<Integer>();
        // Ranges are half-open start and end pairs; the first range covers the whole list.
        stack.push(0);
        stack.push(list.size());
        while (!stack.isEmpty()) {
            int end = stack.pop();
            int start = stack.pop();
            int size = end - start;
            // A range of 0 or 1 element is already sorted.
            if (size < 2) {
                continue;
            }
            size >>= 1;
            // The pivot is the middle of the range: for start 4 and end 9, size is 5, halved to 2,
            // so the pivot index is 6.
            int index = partition(list, order, size + start, start, end);
            // The pivot's final index is left out of both sub-ranges; the left range is pushed
            // last, so it is popped and sorted first.
            stack.push(index + 1);
            stack.push(end);
            stack.push(start);
            stack.push(index);
        }
    }

    /**
     * 分区
     *
     * @param list   待排序的列表
     * @param order  排序规则
     * @param middle 基准值索引
     * @param low    区间起始索引
     * @param high   区间结束索引（不包含）
     * @param <T>    元素类型
     * @return 基准值最终所在的索引
     */
    private static <T> int partition(List<T> list, Comparator<? super T> order, int middle, int low, int high) {
        int right = high - 2;
        T mid = list.get(middle);
        int end = high - 1;
        // The pivot is parked in the last slot of the range while the rest is scanned.
        swap(list, middle, end);
        // low moves past elements not greater than the pivot and right moves back past elements
        // not less than it; when both stop, those two are swapped.
        while (low < right) {
            if (order.compare(list.get(low), mid) <= 0) {
                ++low;
                continue;
            }
            if (order.compare(mid, list.get(right)) <= 0) {
                --right;
                continue;
            }
            swap(list, low, right);
        }
        // Decides the pivot's slot: for [5,3] the pivot is 3, right is 0 and 5 is not less than 3,
        // so right stays 0 and the swap gives [3,5] with the pivot at index 0.
        if (order.compare(list.get(right), mid) < 0) {
            ++right;
        }
        swap(list, end, right);
        return right;
    }


    /**
     * 交换位置
     *
     * @param list  列表
     * @param pos1  位置1
     * @param pos2  位置2
     * @param <T>   元素类型
     */
    private static <T> void swap(List<T> list, int pos1, int pos2) {
        // Only pos1 is range-checked; an out-of-range pos1 makes the call do nothing.
        if (pos1 < 0 || list.size() <= pos1) {
            return;
        }
        T temp = list.get(pos1);
        list.set(pos1, list.get(pos2));
        list.set(pos2, temp);
    }

    private static <T extends Comparable<? super T>> Comparator<T> getNaturalOrder() {
        return (Comparator<T>) naturalOrder;
    }

    private static final Comparator naturalOrder = new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {
            return ((Comparable<Object>) o1).compareTo(o2);
        }
    };
}

/*
 * Copies part of an array into a new array of the same component type, clamping the range first.
 */
package com.ixravel.component.safe.util;

import java.lang.reflect.Array;

/**
 * 数组工具类
 *
 */
public final class ArrayUtils {
    @SuppressWarnings("unchecked")
    public static <T> T[] copyOfRange(T[] original, int start, int end) {
        if (original == null) return null;
        if (start < 0) start = 0;
        // end is capped at the array length: with length 5, start 3 and end 10, indices 3 and 4
        // are copied.
        int length = (end > original.length ? original.length : end) - start;
        Class<?> newType = original.getClass().getComponentType();
        // An empty or reversed range gives an empty array rather than null.
        if (length <= 0) return (T[]) Array.newInstance(newType, 0);
        Object[] copy = (Object[]) Array.newInstance(newType, length);
        System.arraycopy(original, start, copy, 0, length);
        return (T[]) copy;
    }
}

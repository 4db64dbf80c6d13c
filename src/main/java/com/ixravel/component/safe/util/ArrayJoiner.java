/*
 * Joins array elements with a single-character token: for example, ["a","b"] with '-' gives "a-b".
 */
package com.ixravel.component.safe.util;

/**
 * 一个数组连接器
 *
 */
public final class ArrayJoiner {
    public static <T extends CharSequence> String join(T[] text, char token) {
        // A null or empty array gives null, not an empty string.
        if (text == null || text.length == 0) return null;
        StringBuilder stringBuilder = new StringBuilder();
        boolean isFirst = true;
        for (T t : text) {
            if (!isFirst) {
                stringBuilder.append(token);
            }
            stringBuilder.append(t);
            isFirst = false;
        }
        return stringBuilder.toString();
    }
}

/*
 * Null-safe string helpers: equality checks that treat two nulls as equal and a single null as
 * unequal, emptiness checks, and joining an Iterable's elements with a one-character separator.
 */
package com.ixravel.commons;

import java.util.Iterator;

/**
 * 文本工具类
 *
 */
public final class StringUtils {

    public static String EMPTY = "";

    private StringUtils() {

    }

    public static boolean equalsIgnoreCase(String str1, String str2) {
        return equalsIgnoreCaseNullSafe(str1, str2);
    }

    public static boolean equals(String str1, String str2) {
        return equalsNullSafe(str1, str2);
    }

    public static boolean equalsNullSafe(final String a, final String b) {
        // Two nulls give true and one null gives false; otherwise String.equals decides.
        return (a == null && b == null) || (a != null && b != null && a.equals(b));
    }

    public static boolean equalsIgnoreCaseNullSafe(final String a, final String b) {
        return (a == null && b == null) || (a != null && b != null && a.equalsIgnoreCase(b));
    }

    public static String join(Iterable<? extends CharSequence> iterable, char separator) {
        return joinIterable(iterable, separator);
    }

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * Negates Preconditions.isBlank, so its result follows that method rather than isEmpty above.
     */
    public static boolean isNotEmpty(String s) {
        return !Preconditions.isBlank(s);
    }

    private static <T> String joinIterable(Iterable<T> iterable, char separator) {
        // A null iterable yields an empty string, not null.
        if (iterable == null) {
            return "";
        } else {
            StringBuilder sb = new StringBuilder();
            boolean isFirst = true;
            T object;
            // Each element is appended in the loop's update clause, after its separator, so
            // ["a","b"] with ',' gives "a,b"; a null element appends "null".
            for (Iterator<T> iterator = iterable.iterator(); iterator.hasNext(); sb.append(object)) {
                object = iterator.next();
                if (!isFirst) {
                    sb.append(separator);
                }
                isFirst = false;
            }
            return sb.toString();
        }
    }
}

/*
 * Argument checks that return the checked value so they can be used inline. They throw
 * NullPointerException for null and IllegalArgumentException for empty or blank input. The message
 * is built with String.format from message and args only when a check fails.
 */
package com.ixravel.commons;

import java.util.Collection;

public class Preconditions {

    /**
     * 检查某一个对象为null
     *
     * @param reference 某个对象
     * @param <T>       输入和输出类型
     * @return reference
     */
    public static <T> T checkNotNull(final T reference, String message, Object... args) {
        if (reference == null) {
            throw new NullPointerException(String.format(message, args));
        }
        return reference;
    }

    /**
     * 检查某个集合为null或者empty
     */
    public static <T extends Collection<?>> T checkNotEmpty(T collection, String message, Object... args) {
        if (collection == null) {
            throw new NullPointerException(String.format(message, args));
        }
        // A null collection throws NullPointerException first; only a non-null empty one reaches
        // this IllegalArgumentException.
        if (collection.isEmpty()) {
            throw new IllegalArgumentException(String.format(message, args));
        }
        return collection;
    }

    /**
     * 如果字符串是null或者empty, 边跑出异常
     */
    public static <T extends CharSequence> T checkNotEmptyString(T val, String message, Object... args) {
        if (val == null) {
            throw new NullPointerException(String.format(message, args));
        }
        if (val.length() == 0) {
            throw new IllegalArgumentException(String.format(message, args));
        }
        return val;
    }

    /**
     * 检查字符串是null/whitespace/empty
     */
    public static boolean isBlank(CharSequence sequence) {
        int strLen;
        // The assignment inside the condition sets strLen only when sequence is non-null. For
        // example, an empty string or one of only spaces and tabs is blank, while " a " is not.
        if ((sequence == null) || ((strLen = sequence.length()) == 0)) {
            return true;
        }
        for (int i = 0; i < strLen; i++) {
            if (!Character.isWhitespace(sequence.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 如果字符串是null/whitespace/empty, 边跑出异常
     */
    public static <T extends CharSequence> T checkNotBlank(T val, String message, Object... args) {
        if (val == null) {
            throw new NullPointerException(String.format(message, args));
        }
        // isBlank also covers empty strings, so "" and "   " both throw IllegalArgumentException
        // here.
        if (isBlank(val)) {
            throw new IllegalArgumentException(String.format(message, args));
        }
        return val;
    }
}

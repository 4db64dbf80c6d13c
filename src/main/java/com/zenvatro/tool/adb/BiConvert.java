/*
 * Generic one-method conversion from an input of type T to a result of type R.
 */
package com.zenvatro.tool.adb;

public interface BiConvert<T, R> {
    R apply(T t);
}

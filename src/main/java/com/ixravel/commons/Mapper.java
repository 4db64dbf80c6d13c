/*
 * Function interface that turns a value of type T into one of type R.
 */
package com.ixravel.commons;

/**
 * 类变换接口
 */

public interface Mapper<T, R> {
    R apply(T data);
}

/*
 * Generic one-method callback that receives an asynchronous result of type T.
 */
package com.ixravel.commons;

/**
 * 通用异步回调类
 */

public interface Callback<T> {
    void execute(T res);
}

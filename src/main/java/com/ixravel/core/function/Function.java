/*
 * Maps one value of type T to a result of type R.
 */
package com.ixravel.core.function;

/**
 * 函数类，提供一个T类型的参数，可以提供一个R类型的参数
 *
 */
public interface Function<T, R> {

    R apply(T t);
}

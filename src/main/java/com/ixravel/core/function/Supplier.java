/*
 * Produces a value of type T without taking any input.
 */
package com.ixravel.core.function;

/**
 * 一个提供类，可提供某个参数
 *
 */
public interface Supplier<T> {
    T get();
}

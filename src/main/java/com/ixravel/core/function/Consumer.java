/*
 * Takes one value of type T and returns nothing.
 */
package com.ixravel.core.function;

/**
 * 消费器类，它可以获得某个类型数据，然后做处理
 *
 */
public interface Consumer<T> {
    void accept(T t);
}

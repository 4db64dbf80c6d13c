package com.ixravel.core.observable;

/**
 * 数据源
 *
 * @param <T> 数据源模型类型
 * @see Observable
 */
public interface Source<T> {

    /**
     * Called with the subscriber to push events to and the queue for its teardown tasks.
     */
    void subscribe(Subscriber<T> subscriber, TaskQueue disposables);
}

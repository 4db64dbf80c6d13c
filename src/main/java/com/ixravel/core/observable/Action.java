package com.ixravel.core.observable;

/**
 * 一个可执行的操作，例如取消订阅
 *
 */
public interface Action {

    /**
     * Runs one action, such as an unsubscribe.
     */
    void run();

    /**
     * Same as run: cancels, e.g. an unsubscribe.
     */
    default void cancel() {
        run();
    }
}

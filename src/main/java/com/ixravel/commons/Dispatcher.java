package com.ixravel.commons;

/**
 * 任务发送器
 *
 */
public interface Dispatcher {

    /**
     * 发送一个任务
     *
     * @param runnable 待发送的任务
     */
    void post(Task runnable);

    /**
     * 提交一个任务
     *
     * @param runnable 待提交的任务
     */
    void execute(Task runnable);
}

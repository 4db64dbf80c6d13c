package com.ixravel.core.callback;

import com.ixravel.commons.Task;

/**
 * 事件监听器
 *
 */
public interface Listener {
    /***
     * 监听到事件时的回调方法
     *
     * @param task 事件
     */
    void onEvent(Task task);
}

package com.ixravel.core.callback;

/**
 * 一个事件监听器工厂类
 *
 */
public interface ListenerFactory {

    /**
     * 新建一个事件监听器
     *
     * @param id 监听器ID
     * @param type 监听器监听事件类型
     * @return 事件监听器
     */
    Listener create(int id, String type);
}

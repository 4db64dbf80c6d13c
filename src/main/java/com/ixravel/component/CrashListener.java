package com.ixravel.component;

/**
 * 全局异常监听器，用于监听应用层异常
 *
 */
public interface CrashListener {

    /**
     * 当拦截到异常后，执行回调
     *
     * @param t 发生异常的线程
     * @param e 异常
     */
    void onCrash(Thread t, Throwable e);
}

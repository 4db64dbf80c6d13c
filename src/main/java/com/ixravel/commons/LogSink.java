package com.ixravel.commons;

/**
 * 日志处理类
 */

public interface LogSink {
    /**
     * 输出日志类
     */
    void write(String log);
}

/*
 * Adapts a LogSink to the database library's LogListener, forwarding each line unchanged;
 * AppConfig's constructor creates it through wrap.
 */
package com.ixravel.commons;

import com.dbmars.dbcore.log.LogListener;

/**
 * 日志监听类的代理类
 */

final class LogListenerAdapter implements LogListener {

    private final LogSink sink;

    private LogListenerAdapter(LogSink sink) {
        this.sink = sink;
    }

    static LogListener wrap(LogSink sink) {
        return new LogListenerAdapter(sink);
    }

    @Override
    public void log(String log) {
        sink.write(log);
    }
}

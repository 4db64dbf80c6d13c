/*
 * Static logging entry points that all end in emit. Text is written as given, throwables are
 * formatted by ExceptionFormatter, and no level is marked.
 */
package com.ixravel.commons;

/**
 * 日志代理类
 */

public class Logger2 {

    public static void logInfo(String content) {
        emit(content);
    }

    /**
     *
     * @param e 需要输出的异常信息
     */
    public static void logException(Throwable e) {
        emit(ExceptionFormatter.format(e));
    }

    /**
     * 输出警告信息
     */
    public static void logWarning(String content) {
        emit(content);
    }

    public static void logStackTrace(Throwable e) {
        emit(ExceptionFormatter.format(e));
    }

    /**
     * 输出调试日志
     */
    public static void logDebug(String content) {
        emit(content);
    }

    /**
     * 输出日志
     */
    private static void emit(String content) {
        // Nothing is written, and nothing fails, while AppConfig.instance or its logSink is null.
        if (AppConfig.instance != null && AppConfig.instance.logSink() != null) {
            AppConfig.instance.logSink().write(content);
        }
    }
}

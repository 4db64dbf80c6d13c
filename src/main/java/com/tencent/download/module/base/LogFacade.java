/*
 * Routes log calls at five levels to a static LogDelegate or to FallbackLogger. Each
 * three-argument method uses the delegate only when one is set and that level is enabled on it.
 * Otherwise the message goes to FallbackLogger, so a level the delegate disables is still written
 * there rather than dropped. The two-argument overloads forward with a null Throwable.
 */
package com.tencent.download.module.base;

import com.tencent.download.module.base.delegate.LogDelegate;
import com.tencent.download.module.log.FallbackLogger;

public class LogFacade {
    private static LogDelegate delegate;

    public static void verbose(String tag, String msg) {
        verbose(tag, msg, null);
    }

    public static void verbose(String tag, String msg, Throwable t) {
        // The enabled check runs on every call, so whether a message reaches the delegate follows
        // its current level settings.
        if (delegate != null && delegate.isVerboseEnabled()) {
            delegate.verbose(tag, msg, t);

        } else {
            FallbackLogger.verbose(tag, msg, t);
        }
    }

    public static void debug(String tag, String msg) {
        debug(tag, msg, null);
    }

    public static void debug(String tag, String msg, Throwable t) {

        if (delegate != null && delegate.isDebugEnabled()) {
            delegate.debug(tag, msg, t);

        } else {
            FallbackLogger.debug(tag, msg, t);
        }
    }

    public static void info(String tag, String msg) {
        info(tag, msg, null);
    }

    public static void info(String tag, String msg, Throwable t) {

        if (delegate != null && delegate.isInfoEnabled()) {
            delegate.info(tag, msg, t);

        } else {
            FallbackLogger.info(tag, msg, t);
        }
    }

    public static void warn(String tag, String msg) {
        warn(tag, msg, null);
    }

    public static void warn(String tag, String msg, Throwable t) {

        if (delegate != null && delegate.isWarnEnabled()) {
            delegate.warn(tag, msg, t);

        } else {
            FallbackLogger.warn(tag, msg, t);
        }
    }

    public static void error(String tag, String msg) {
        error(tag, msg, null);
    }

    public static void error(String tag, String msg, Throwable t) {

        if (delegate != null && delegate.isErrorEnabled()) {
            delegate.error(tag, msg, t);

        } else {
            FallbackLogger.error(tag, msg, t);
        }
    }
}

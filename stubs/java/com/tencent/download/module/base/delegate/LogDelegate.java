// Stand-in for the part of the Tencent cloud download SDK missing from the tree: LogDelegate, an app's logger.
package com.tencent.download.module.base.delegate;

public interface LogDelegate {
    boolean isVerboseEnabled();

    void verbose(String tag, String msg, Throwable t);

    boolean isDebugEnabled();

    void debug(String tag, String msg, Throwable t);

    boolean isInfoEnabled();

    void info(String tag, String msg, Throwable t);

    boolean isWarnEnabled();

    void warn(String tag, String msg, Throwable t);

    boolean isErrorEnabled();

    void error(String tag, String msg, Throwable t);
}

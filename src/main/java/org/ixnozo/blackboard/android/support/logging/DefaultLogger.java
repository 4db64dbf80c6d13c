/*
 * Writes each LogSink message as a debug entry through Logger, after configuring the shared
 * LoggerConfig with console output off.
 */
package org.ixnozo.blackboard.android.support.logging;

import android.os.Process;

import com.orhanobut.logger.Logger;
import com.ixravel.commons.LogSink;

import java.util.Locale;

/**
 * 默认日志类
 * 使用自定义日志，请继承于{@link LogSink}并实现{@link LogSink#write(String)}
 *
 */
public class DefaultLogger implements LogSink {
    public DefaultLogger() {
        LoggerConfig.getInstance().setup(false);
    }
    @Override
    public void write(String s) {
        // The tag carries the process id, for example DefaultLogger[4321], so entries from several
        // processes can be told apart.
        Logger.t(String.format(Locale.ENGLISH, "DefaultLogger[%d]", Process.myPid()))
                .d((Object) s);
    }
}

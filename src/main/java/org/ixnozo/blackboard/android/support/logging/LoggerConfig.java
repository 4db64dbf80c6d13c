/*
 * Holds a single logger configuration with its own low-priority thread for disk writes. setup
 * registers two adapters with Logger: one prints to the console only while the static enabled flag
 * is set, the other always writes through a LogFileWriter running on that thread. Each call to
 * setup adds another pair of adapters and another LogFileWriter.
 */
package org.ixnozo.blackboard.android.support.logging;

import android.os.HandlerThread;

import com.common.module.region.ThreadManager;
import com.orhanobut.logger.DiskLogStrategy;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;

import java.io.File;

import org.ixnozo.blackboard.android.utils.AppInfoUtils;

public class LoggerConfig {
    private static LoggerConfig instance = new LoggerConfig();
    /**
     * Read by the console adapter at each log call, so setEnabled changes console output without
     * calling setup again.
     */
    private static boolean enabled = false;
    private HandlerThread logThread;

    private LoggerConfig() {
        logThread = ThreadManager.createThread("xhb-logger", Thread.MIN_PRIORITY);
    }

    public static LoggerConfig getInstance() {
        return instance;
    }

    public static void setEnabled(boolean enabled) {
        LoggerConfig.enabled = enabled;
    }

    public boolean setup(boolean enable) {
        setEnabled(enable);
        File dir = AppInfoUtils.getInstance().getRootDir();

        PrettyFormatStrategy formatStrategyStdout = PrettyFormatStrategy.newBuilder()
                .showThreadInfo(false).methodCount(0).build();
        Logger.addLogAdapter(new com.orhanobut.logger.AndroidLogAdapter(formatStrategyStdout) {
            @Override
            public boolean isLoggable(int priority, String tag) {
                return enabled;
            }
        });

        com.orhanobut.logger.CsvFormatStrategy logPrinter = com.orhanobut.logger.CsvFormatStrategy.newBuilder()
                .logStrategy(new DiskLogStrategy(new LogFileWriter(logThread.getLooper(), dir.getAbsolutePath(), 1024*1024))).build();
        Logger.addLogAdapter(new com.orhanobut.logger.DiskLogAdapter(logPrinter) {
            @Override
            public boolean isLoggable(int priority, String tag) {
                // Returns true for every priority and tag, so the file gets all entries whatever
                // the console flag says.
                return true;
            }
        });

        return true;
    }

}

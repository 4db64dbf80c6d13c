package org.ixnozo.blackboard.android.support.logging;

import android.os.HandlerThread;

import com.common.module.region.ThreadManager;
import com.orhanobut.logger.d;
import com.orhanobut.logger.i;
import com.orhanobut.logger.k;

import java.io.File;

import org.ixnozo.blackboard.android.utils.AppInfoUtils;

/**
 * Process-wide singleton. Its log thread is created once, when the class loads.
 */
public class LoggerConfig {
    private static LoggerConfig instance = new LoggerConfig();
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

    /**
     * Each call builds and passes new instances to i.a again.
     */
    public boolean setup(boolean enable) {
        setEnabled(enable);
        File dir = AppInfoUtils.getInstance().getRootDir();

        k formatStrategyStdout = k.a()
                .a(false).a(0).a();
        i.a(new com.orhanobut.logger.a_2(formatStrategyStdout) {
            @Override
            public boolean a(int priority, String tag) {
                return enabled;
            }
        });

        // Files roll at 1024*1024 = 1,048,576 bytes and are written on logThread's looper.
        com.orhanobut.logger.b logPrinter = com.orhanobut.logger.b.a()
                .a(new d(new LogFileWriter(logThread.getLooper(), dir.getAbsolutePath(), 1024*1024))).a();
        i.a(new com.orhanobut.logger.c(logPrinter) {
            @Override
            public boolean a(int priority, String tag) {
                // Always true, whatever the enabled flag says.
                return true;
            }
        });

        return true;
    }

}

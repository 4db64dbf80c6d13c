/*
 * Writes tagged messages to Android logcat at a priority chosen by number: 1 verbose, 2 debug, 4
 * info, 8 warn, 16 error. The debug, info and errorWithTag methods go through printLog, which
 * prefixes the current thread name. logError, logException, logThrowable and logErrorWithThrowable
 * go through writeLog, which prefixes the caller's file, line and method. writeLog can also append
 * a timestamped line to log.txt via writeLogFile, but every caller here passes false for that. The
 * static enabled flag gates all output.
 */
package org.ixnozo.blackboard.android.utils;

import android.text.TextUtils;
import android.util.Log;

import com.ixravel.commons.Logger2;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogUtils {
    /**
     * printLog and writeLog both check this flag, and while it is false no message is written
     * anywhere.
     */
    private static boolean enabled = true;
    /**
     * Directory holding log.txt. While it is null or empty, writeLog skips the file step after
     * logging to logcat.
     */
    private static String logDirectory;

    private LogUtils() {

    }

    public static void debug(String message) {
        debugWithTag("LogUtils", message);
    }

    public static void debugWithTag(String tag, String message) {
        printLog(tag, message, 2);
    }

    public static void infoWithTag(String tag, String message) {
        printLog(tag, message, 4);
    }

    public static void logError(String logMessage) {
        writeLog("LogUtils", logMessage, 16, false);
    }

    public static void errorWithTag(String tag, String logMessage) {
        printLog(tag, logMessage, 16);
    }

    public static void logException(Exception e) {
        // Log.getStackTraceString renders the full trace, including causes, as the message text.
        writeLog("LogUtils", Log.getStackTraceString(e), 16, false);
    }

    public static void logThrowable(Throwable t) {
        writeLog("LogUtils", Log.getStackTraceString(t), 16, false);
    }

    public static void logErrorWithThrowable(String tag, String logMessage, Throwable t) {
        writeLog(tag, logMessage + "\n" + Log.getStackTraceString(t), 16, false);
    }

    // priority: 1 verbose, 2 debug, 4 info, 8 warn, 16 error
    private static void printLog(String tag, String logMessage, int priority) {
        if (enabled) {
            // A call from the main thread with "hello" produces "Thread info:main,msg:hello".
            logMessage = ("Thread info:" + Thread.currentThread().getName() + "," + "msg:"
                    + logMessage);
            // A priority other than 1, 2, 4, 8 or 16 matches no case, so nothing is logged.
            switch (priority) {
                case 1:
                    Log.v(tag, logMessage);
                    break;
                case 2:
                    Log.d(tag, logMessage);
                    break;
                case 4:
                    Log.i(tag, logMessage);
                    break;
                case 8:
                    Log.w(tag, logMessage);
                    break;
                case 16:
                    Log.e(tag, logMessage);
                    break;
            }
        }
    }

    /**
     * Method to write log to specified place.
     *
     * @param logMessage
     *            the log message
     * @param priority
     *            the print log level (1 verbose, 2 debug, 4 info, 8 warn, 16 error)
     * @param shouldLogIntoFile
     *            true, will save the logMessage into file
     *            otherwise the logMessage just write to logcat
     */
    private static void writeLog(String tag, String logMessage, int priority,
                                 boolean shouldLogIntoFile) {
        if (enabled) {
            // get the log place information
            StackTraceElement caller = Thread.currentThread().getStackTrace()[4];
            // Produces a prefix such as "[MainActivity.java(42) onCreate] ".
            String logPlace = "[" + caller.getFileName() + "(" + caller.getLineNumber() + ") "
                    + caller.getMethodName() + "] ";
            logMessage = (logPlace + logMessage);
            switch (priority) {
                case 1:
                    Log.v(tag, logMessage);
                    break;
                case 2:
                    Log.d(tag, logMessage);
                    break;
                case 4:
                    Log.i(tag, logMessage);
                    break;
                case 8:
                    Log.w(tag, logMessage);
                    break;
                case 16:
                    Log.e(tag, logMessage);
                    break;
            }
            if (shouldLogIntoFile) {
                // Logcat output has already happened at this point, so returning here only skips
                // the file write.
                if (TextUtils.isEmpty(logDirectory)) {
                    return;
                }
                // hh is the 12-hour clock with no AM/PM marker, so 2 AM and 2 PM print alike.
                SimpleDateFormat dateFormat = new SimpleDateFormat("[MM-dd hh:mm:ss]", Locale.CHINA);
                String time = dateFormat.format(new Date()) + "  ";
                time = time + tag + "  ";
                logMessage = time + logMessage
                        + "\n";
                // 200 * 1024 = 204800 bytes is the size above which log.txt is deleted before the
                // next append.
                writeLogFile("log.txt", 200 * 1024, logMessage);
            }
        }
    }

    /**
     * Method to write log to file.
     *
     * @param logMessage
     *            the content you want to write to log file.
     */
    private static void writeLogFile(String fileName, final int MAX_LOG_FILE_SIZE, final String logMessage) {
        try {
            // Nothing is written unless external storage is mounted.
            if (org.ixnozo.blackboard.android.support.file.util.FileUtil.isExternalStorageMounted()) {
                final File file = new File(logDirectory, fileName);
                if (file.exists()) {
                    // Size control works by deletion. Once the file exceeds the limit, all earlier
                    // content is dropped rather than trimmed.
                    if (file.length() > MAX_LOG_FILE_SIZE) {
                        if (file.delete()) {
                            Logger2.logInfo(file.getPath() + " successfully deleted !");
                        } else {
                            Logger2.logInfo(file.getPath() + " deleted failed !");
                        }
                    }
                }
                if (!file.exists()) {
                    // Parent directories are created first so that createNewFile has a directory
                    // to create the file in.
                    file.getParentFile().mkdirs();
                    if (file.createNewFile()) {
                        Logger2.logInfo(file.getPath() + " successfully created !");
                    } else {
                        Logger2.logInfo(file.getPath() + " creation failed or already exists !");
                    }
                } else {
                    Logger2.logInfo(file.getPath() + " file or directory pathname exists");
                }
                // Each message is appended on its own new thread. Calls therefore return without
                // waiting for disk I/O, and writes from separate calls are not ordered against
                // each other.
                Thread writeThread = new Thread() {
                    @Override
                    public void run() {
                        FileWriter out = null;
                        try {
                            out = new FileWriter(file, true);
                            out.write(logMessage);
                            out.flush();
                        } catch (IOException e) {
                            // logErrorWithThrowable reports the failure to logcat only, so a write
                            // failure never starts another file write.
                            logErrorWithThrowable("LogUtils", "Write log to file failed.", e);
                        } finally {
                            if (out != null) {
                                try {
                                    out.close();
                                } catch (IOException e) {
                                    logErrorWithThrowable("LogUtils", "Write log to file failed.", e);
                                }
                            }
                        }
                    }
                };
                writeThread.start();
            }
        } catch (Exception e) {
            // Any exception from the steps above, such as createNewFile throwing, is reduced to
            // its message in logcat.
            String errorMsg = "Write log to file failed.";
            errorWithTag("LogUtils", errorMsg + e.getMessage());
        }
    }
}

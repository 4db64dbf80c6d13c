/*
 * Handler that appends log text to a file on the looper it is given. The constructor first trims
 * the log directory, then picks an existing file under the size limit or creates a new one, and
 * opens it in append mode. Each String message then goes to that single writer and is flushed at
 * once. If opening fails, the writer stays null and later messages are dropped.
 */
package org.ixnozo.blackboard.android.support.logging;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.common.module.AppExecutors;
import com.ixravel.commons.ListSorter;
import com.ixravel.commons.Logger2;

import io.reactivex.Observable;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class LogFileWriter extends Handler {

    private File logFile;
    private FileWriter writer = null;
    //文件最大1M
    private final int maxFileSize;

    /**
     * Blocks until trimming is done, so the file choice below sees the directory after old files
     * are removed.
     */
    LogFileWriter(Looper looper, String dir, int fileSize) {
        super(looper);
        maxFileSize = fileSize;

        //清理日志
        trimOldLogs(dir);

        if (logFile == null || !logFile.exists()) {
            logFile = findOrCreateLogFile(dir);
        }

        try {
            // The second argument opens the file in append mode, so text already in a reused file
            // is kept.
            writer = new FileWriter(logFile.getPath(), true);
        } catch (IOException e) {
            Logger2.logStackTrace(e);
            if (writer != null) {
                try {
                    writer.flush();
                    writer.close();
                } catch (IOException ioException) {
                    Logger2.logStackTrace(ioException);
                }
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages whose obj is not a String are ignored, and nothing is written when the writer
        // could not be opened.
        if (msg.obj instanceof String) {
            if (writer != null) {
                String text = (String) msg.obj;

                try {
                    writeLine(writer, new String(text.getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8));
                    // Flushed after every message, so each entry reaches the file even if the
                    // process stops later.
                    writer.flush();
                } catch (IOException e) {
                    Logger2.logStackTrace(e);
                }
            }
        }
    }

    private void trimOldLogs(String path) {
        // Runs on the AppExecutors scheduler. The constructor waits for it to finish.
        Observable.create(emitter -> {
            File dir = new File(path);
            File[] files = dir.listFiles();
            if (files != null) {
                int max = 10;
                // Only directories with more than 10 entries are trimmed. Deletion walks the
                // sorted list from index files.length - max - 1 down to 0.
                if (files.length > max){
                    List<String> pathNameList = new ArrayList<>();
                    for (File file : files) {
                        pathNameList.add(file.getPath());
                    }

                    ListSorter.sort(pathNameList);
                    // With 13 entries, this deletes indexes 2, 1 and 0 of the sorted list, leaving
                    // 10.
                    for (int i = files.length - max - 1; i >= 0; --i) {
                        File file = new File(pathNameList.get(i));
                        if (file.delete()) {
                            Logger2.logInfo( file.getPath() + " successfully deleted !");
                        } else {
                            Logger2.logInfo( file.getPath() + " deleted failed !");
                        }
                    }
                }
            }
            emitter.onComplete();
        }).subscribeOn(AppExecutors.getScheduler()).blockingSubscribe();
    }

    private void writeLine(FileWriter writer, String text) throws IOException {
        // Appends the text exactly as given, with no separator, so any line break must already be
        // in the text.
        writer.append(text);
    }

    private File findOrCreateLogFile(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The listing is taken before any file is created below, so a file made in the next branch
        // is not in it.
        File[] files = dir.listFiles();

        // The name uses seconds since the epoch, for example logs_1700000000.txt, so two calls in
        // the same second get the same path.
        String newLogFilePath = path + File.separator + "logs_" + System.currentTimeMillis() / 1000 + ".txt";
        if (files == null || files.length == 0) {
            File logFile01 = new File(newLogFilePath);
            try {
                if (logFile01.createNewFile()) {
                    Logger2.logInfo( logFile01.getPath() + " successfully created !");
                } else {
                    Logger2.logInfo( logFile01.getPath() + " creation failed or already exists !");
                }
            } catch (IOException e) {
                Logger2.logStackTrace(e);
            }
        }

        if (files != null) {
            for (File f : files) {
                // Returns the first listed file smaller than maxFileSize bytes. listFiles gives no
                // order, so which small file is reused is not fixed.
                if (f.length() < maxFileSize)
                    return f;
            }
        }

        // Reached when no listed file has room; createNewFile leaves an existing file alone and
        // only logs that it exists.
        File newLogFile = new File(newLogFilePath);
        try {
            if (newLogFile.createNewFile()) {
                Logger2.logInfo( newLogFile.getPath() + " successfully created !");
            } else {
                Logger2.logInfo( newLogFile.getPath() + " creation failed or already exists !");
            }
        } catch (IOException e) {
            Logger2.logStackTrace(e);
        }
        return newLogFile;
    }

}

/*
 * Feeds a stored audio file to a RecognitionListener in the same way live capture would. start
 * first waits out any earlier run. It then submits a pool task that calls onStart, passes the file
 * to onBuffer in 3200-byte chunks until end of file or until the volatile flag is cleared, and
 * finishes with onStop and closing the stream.
 */
package org.ixnozo.blackboard.android.features.message.spoken.helper.chivox.file;

import android.util.Log;

import com.common.module.DebugFlags;
import com.ixravel.logic.model.Homework;
import org.ixnozo.blackboard.android.features.message.spoken.helper.chivox.ChivoxCallbacks;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class FileAIRecorder {

    private static String TAG = "AIRecorder";
    private static int CHANNEL_COUNT = 1;
    private static int BITS_PER_SAMPLE = 16;
    private static int SAMPLE_RATE = 16000;
    private static int CHUNK_MILLIS = 100;

    private volatile boolean recording = false;

    private Future<?> recordTask = null;

    private ChivoxCallbacks.RecognitionListener callback;
    private ExecutorService executor;

    public FileAIRecorder(ChivoxCallbacks.RecognitionListener callback) {
        this.callback = callback;

        executor = Executors.newCachedThreadPool();
    }

    public boolean isRecording() {
        return recording;
    }


    /**
     * Always returns 0. A null filePath throws NullPointerException at the isEmpty check, and an
     * empty one returns before any task starts.
     */
    public int start(String examType, String evaluateWordOrSentence, Boolean isLocal, String filePath, Homework.UploadAIResultType type) {
        stop();

        if (filePath.isEmpty()) {
            return 0;
        }

        if (DebugFlags.isDebugEnabled()) {
            Log.d(TAG, "starting");
        }

        recording = true;

        recordTask = executor.submit(() -> {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
            InputStream inputStream = null;
            try {
                inputStream = new FileInputStream(filePath);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // If opening failed, the stream is still null, so the first read throws; the catch
            // logs it and onStop still runs.
            try {

                callback.onStart(examType, evaluateWordOrSentence, filePath, isLocal, type);
                // 16000 × 1 × 16 × 100 / 1000 / 8 = 3200 bytes, or 100 ms of audio; the last chunk
                // may be shorter, so only the count actually read is passed on.
                byte[] buffer = new byte[SAMPLE_RATE * CHANNEL_COUNT * BITS_PER_SAMPLE * CHUNK_MILLIS / 1000 / 8];
                while (recording) {
                    int read = inputStream.read(buffer);
                    if (read != -1) {
                        callback.onBuffer(buffer, read);
                    } else {
                        break;
                    }
                }
            } catch (Exception e) {
                if (DebugFlags.isDebugEnabled()) {
                    Log.e(TAG, e.getMessage());
                }
            } finally {
                callback.onStop();

                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        return 0;
    }

    /**
     * Blocks until the current task has read to end of file or failed, and only clears the flag
     * afterwards. The task never clears the flag itself, so isRecording stays true after the file
     * is drained until stop runs.
     */
    public void stop() {
        if (recordTask != null) {
            try {
                recordTask.get();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                recordTask = null;
            }
        }
        recording = false;
    }

}

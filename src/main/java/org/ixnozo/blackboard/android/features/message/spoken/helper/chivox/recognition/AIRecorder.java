/*
 * Captures microphone audio as 16 kHz mono 16-bit, streams each chunk to a RecognitionListener,
 * and can also write the same bytes into a WAV file. start stops any earlier run and then hands
 * the work to the single pool thread. That thread opens the WAV file, starts AudioRecord, calls
 * onStart, drops a lead-in and reads until the volatile flag clears. Its finally block calls
 * onStop, clears the flag, releases the recorder and patches the WAV sizes; stop waits for that
 * cleanup.
 */
package org.ixnozo.blackboard.android.features.message.spoken.helper.chivox.recognition;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.common.module.DebugFlags;
import com.orhanobut.logger.Logger;
import com.ixravel.logic.model.Homework;
import org.ixnozo.blackboard.android.features.message.spoken.helper.chivox.ChivoxCallbacks;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AIRecorder {
    private static String TAG = "AIRecorder";
    private static int CHANNEL_COUNT = 1;
    private static int BITS_PER_SAMPLE = 16;
    private static int SAMPLE_RATE = 16000;
    private static int CHUNK_MILLIS = 100;

    /**
     * Written by the caller in start and stop and by the capture thread in its finally block;
     * volatile so the loop sees a stop without locking.
     */
    private volatile boolean recording = false;

    private Future<?> recordTask = null;

    private ChivoxCallbacks.RecognitionListener callback;
    private ExecutorService executor;

    public AIRecorder(ChivoxCallbacks.RecognitionListener callback) {
        this.callback = callback;

        // A single thread means a new recording cannot overlap the previous one.
        // The idle thread ends after a minute, so a discarded recorder leaves no thread behind. The
        // keep-alive is set first: before Android 7 this pool's default keep-alive is 0, which
        // allowCoreThreadTimeOut refuses.
        ScheduledThreadPoolExecutor pool = new ScheduledThreadPoolExecutor(1);
        pool.setKeepAliveTime(60L, TimeUnit.SECONDS);
        pool.allowCoreThreadTimeOut(true);
        executor = pool;
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * Always returns 0 without waiting for capture to begin; a null filePath skips the WAV file
     * and only streams to the callback.
     */
    public int start(String examType, String evaluateWordOrSentence, Boolean isLocal, String filePath, Homework.UploadAIResultType type) {
        stop();

        Logger.i(TAG, "starting");

        recording = true;

        recordTask = executor.submit(() -> {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

            RandomAccessFile wavFile = null;
            AudioRecord audio = null;

            try {
                if (filePath != null) {
                    wavFile = openWavFile(filePath);
                }

                // The internal buffer is 16000 × 1 × 16 × 10 / 8 = 320000 bytes, ten seconds of
                // audio, far larger than one 3200-byte read.
                audio = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, SAMPLE_RATE * CHANNEL_COUNT * BITS_PER_SAMPLE * 10 / 8);

                audio.startRecording();

                // Runs after capture has begun and the header is written, but before any buffer is
                // delivered; if it throws, the catch logs it and the finally still calls onStop.
                callback.onStart(examType, evaluateWordOrSentence, filePath, isLocal, type);

                // Skip the first 100 ms of captured audio
                byte[] buffer = new byte[SAMPLE_RATE * CHANNEL_COUNT * BITS_PER_SAMPLE * CHUNK_MILLIS / 1000 / 8];
                int skipped;
                // size starts at 3200 bytes, so one full read consumes it; short reads repeat
                // until it reaches zero, and a zero or negative result ends the skip early.
                for (int size = SAMPLE_RATE * CHANNEL_COUNT * BITS_PER_SAMPLE * 100 / 1000 / 8; size > 0; size -= skipped) {
                    skipped = audio.read(buffer, 0, Math.min(buffer.length, size));
                    if (skipped <= 0) {
                        break;
                    }
                }

                // Ends when stop clears the flag or the AudioRecord leaves the recording state;
                // reads returning zero or an error code are skipped and the loop retries.
                while (recording && audio.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    int read = audio.read(buffer, 0, buffer.length);
                    if (read > 0) {
                        if (callback != null) {
                            callback.onBuffer(buffer, read);
                        }

                        if (wavFile != null) {
                            writeWavData(wavFile, buffer, 0, read);
                        }
                    }
                }
            } catch (Exception e) {
                Logger.e(TAG, e.getMessage());
            } finally {
                callback.onStop();

                // Cleared here as well, so isRecording turns false when capture ends by error, not
                // only through stop.
                recording = false;

                if (audio != null) {
                    if (audio.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED) {
                        audio.stop();
                    }
                    audio.release();
                }

                if (wavFile != null) {
                    try {
                        finishWavFile(wavFile);
                    } catch (IOException e) {
                    }
                }
            }
        });

        return 0;
    }

    /**
     * Returns 0 either way. Clearing the flag first lets the loop exit, and get then blocks until
     * the finally block has released the recorder and finished the WAV file. If the task already
     * cleared the flag, this returns at once.
     */
    public int stop() {
        if (!recording) {
            return 0;
        }

        if (DebugFlags.isDebugEnabled()) {
            Log.d(TAG, "stopping");
        }

        recording = false;

        if (recordTask != null) {
            try {
                recordTask.get();
            } catch (Exception e) {
                if (DebugFlags.isDebugEnabled()) {
                    Log.e(TAG, "stop exception", e);
                }
            } finally {
                recordTask = null;
            }
        }

        return 0;
    }

    /**
     * Deletes any existing file, or creates missing parent directories, then writes a 44-byte
     * header whose two size fields stay 0 until finishWavFile fills them; the pointer is left at
     * offset 44 for the data.
     */
    private RandomAccessFile openWavFile(String filePath) throws IOException {

        RandomAccessFile f;

        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        } else {
            File dir = file.getParentFile();
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }

        f = new RandomAccessFile(file, "rw");
        f.writeBytes("RIFF");
        f.writeInt(0);  // size
        f.writeBytes("WAVE");
        f.writeBytes("fmt ");
        // RandomAccessFile writes big-endian but WAV fields are little-endian, hence reverseBytes;
        // byte rate below is 16000 × 1 × 16 / 8 = 32000.
        f.writeInt(Integer.reverseBytes(16));
        f.writeShort(Short.reverseBytes((short) 1));  // PCM

        f.writeShort(Short.reverseBytes((short) CHANNEL_COUNT)); // channel cnt
        f.writeInt(Integer.reverseBytes(SAMPLE_RATE)); // sample rate
        f.writeInt(Integer.reverseBytes(SAMPLE_RATE * CHANNEL_COUNT * BITS_PER_SAMPLE / 8)); // byte rate
        f.writeShort(Short.reverseBytes((short) (CHANNEL_COUNT * BITS_PER_SAMPLE / 8))); // block align
        f.writeShort(Short.reverseBytes((short) (CHANNEL_COUNT * BITS_PER_SAMPLE))); // bits per sample
        f.writeBytes("data");
        f.writeInt(0);  // size

        Logger.i(TAG, "wav path: " + filePath);

        return f;
    }

    private void writeWavData(RandomAccessFile wav, byte[] data, int offset, int size) throws IOException {
        wav.write(data, offset, size);
        Logger.i(TAG, "fwrite: " + size);
    }

    /**
     * Offset 4 gets the length minus 8 and offset 40 gets the length minus 44; one second of audio
     * makes a 32044-byte file, giving 32036 and 32000. The file is closed even if a write fails.
     */
    private void finishWavFile(RandomAccessFile wav) throws IOException {
        try {
            // chunk size
            wav.seek(4);
            int cs = (int) (wav.length() - 8);
            wav.writeInt(Integer.reverseBytes(cs));
            // sub chunk2 size
            wav.seek(40);
            int cs2 = (int) (wav.length() - 44);
            wav.writeInt(Integer.reverseBytes(cs2));

            Logger.i(TAG, "wav size: " + wav.length());
        } finally {
            wav.close();
        }
    }

}

/*
 * One shared instance, built lazily by getRecordManager and kept in a static field, serves the
 * whole app. Recorder and player state sits in instance fields, while the finished-recording
 * callbacks and the playback callback are static. record and play each call stop first, so
 * starting either one ends whatever was under way. stop finishes a recording and, when it lasted
 * more than zero milliseconds, wraps the file and duration in a RecordFile for every registered
 * callback, then releases any player.
 */
package org.ixnozo.blackboard.android.record.handler;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.ixnozo.blackboard.android.record.RecordManager;
import org.ixnozo.blackboard.android.ui.model.RecordFile;
import org.ixnozo.blackboard.android.util.Callback;

/**
 * The RecordManager over MediaRecorder (AMR files in the cache folder) and MediaPlayer. Each
 * finished recording is handed to the callbacks registered with registerCallback.
 */
public class ChatTaskHandler implements RecordManager {

    private static ChatTaskHandler instance;
    /**
     * A copy-on-write list lets stop loop over the callbacks while one of them registers another
     * without a ConcurrentModificationException.
     */
    private static final List<Callback<RecordFile>> callbacks = new CopyOnWriteArrayList<Callback<RecordFile>>();
    private static Callback<MediaPlayer> playCallback;

    private final Context context;
    private MediaRecorder recorder;
    private MediaPlayer player;
    private File file;
    private long startedAt;

    public ChatTaskHandler(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so two threads on first use cannot build two instances; the context is used
     * only on that first call and ignored afterwards.
     */
    public static synchronized RecordManager getRecordManager(Context context) {
        if (instance == null) {
            instance = new ChatTaskHandler(context);
        }
        return instance;
    }

    /** Makes the shared manager ready before its first use. */
    public static void init(Context context) {
        getRecordManager(context);
    }

    /** Told of the player each time a playback starts. */
    public static void setCallback(Callback<MediaPlayer> callback) {
        playCallback = callback;
    }

    public static void registerCallback(Callback<RecordFile> callback) {
        // The contains check keeps each callback (by equals) once, so registering it twice does
        // not deliver a recording twice.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    @Override
    public void record() {
        stop();
        file = new File(context.getCacheDir(), "record_" + System.currentTimeMillis() + ".amr");
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(file.getAbsolutePath());
        try {
            recorder.prepare();
            recorder.start();
            // startedAt is set only once start succeeds; stop measures the duration from it.
            startedAt = System.currentTimeMillis();
        } catch (IOException | RuntimeException e) {
            Log.e("ChatTaskHandler", "Recording could not be started", e);
            // On failure the recorder is released and nulled, so a later stop skips the finishing
            // step and no callback fires.
            recorder.release();
            recorder = null;
        }
    }

    @Override
    public void play(String path, int position) {
        stop();
        player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.prepare();
            // A position of 0 or less plays from the start; 1500 would seek to 1.5 seconds.
            if (position > 0) {
                player.seekTo(position);
            }
            player.start();
            if (playCallback != null) {
                // The callback gets the player only after playback has started.
                playCallback.callback(player);
            }
        } catch (IOException | RuntimeException e) {
            player.release();
            player = null;
        }
    }

    @Override
    public void stop() {
        if (recorder != null) {
            // Duration is taken before stopping: started at 10000 ms and stopped at 13500 ms gives
            // 3500.
            long millis = System.currentTimeMillis() - startedAt;
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // stopped too soon after starting: nothing was recorded
                millis = 0;
            }
            recorder.release();
            recorder = null;
            // Only a positive duration reaches the callbacks, so a file from a failed stop is not
            // handed on.
            if (millis > 0) {
                RecordFile recordFile = new RecordFile(file, millis);
                for (Callback<RecordFile> callback : callbacks) {
                    callback.callback(recordFile);
                }
            }
        }
        if (player != null) {
            // release ends playback on its own, so there is no stop call first.
            player.release();
            player = null;
        }
    }

    /** Ends whatever recording or playback this manager has under way. */
    public void cancelTasks() {
        stop();
    }
}

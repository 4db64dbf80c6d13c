package com.ixravel.coremedia;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.SystemClock;

import com.ixravel.coremedia.core.AndroidUtilities;
import com.ixravel.coremedia.core.FileLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Records voice messages (AAC in an MPEG-4 file) and reads the length of audio files. Recording
 * events go to the registered observers on the main thread.
 */
public final class AudioController {

    public interface AudioRecordDelegate {
        void onStartRecord(String audioFilePath);

        /** @param audioDuration the length of the recording in ms */
        void onCompleteRecord(String audioFilePath, int audioDuration);

        void onFailedRecord(int errorCode, String msg);
    }

    private static final AudioController INSTANCE = new AudioController();

    private final List<AudioRecordDelegate> observers = new ArrayList<>();
    private MediaRecorder recorder;
    private String recordingPath;
    private long recordingStart;
    private long audioDuration;

    private AudioController() {
    }

    public static AudioController get() {
        return INSTANCE;
    }

    public void addRecorderObserver(AudioRecordDelegate observer) {
        observers.add(observer);
    }

    public void removeRecorderObserver(AudioRecordDelegate observer) {
        observers.remove(observer);
    }

    public void clearAllRecorderObserver() {
        observers.clear();
    }

    public void startRecording(String path) {
        stopRecording(false);
        MediaRecorder mediaRecorder = new MediaRecorder();
        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setAudioSamplingRate(16000);
            mediaRecorder.setAudioEncodingBitRate(32000);
            mediaRecorder.setOutputFile(path);
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            FileLog.e(e);
            mediaRecorder.release();
            notifyObservers(o -> o.onFailedRecord(-1, e.getMessage()));
            return;
        }
        recorder = mediaRecorder;
        recordingPath = path;
        recordingStart = SystemClock.elapsedRealtime();
        notifyObservers(o -> o.onStartRecord(path));
    }

    /**
     * Ends the recording; with send the observers get the file, without it the file is deleted.
     */
    public void stopRecording(boolean send) {
        MediaRecorder mediaRecorder = recorder;
        if (mediaRecorder == null) {
            return;
        }
        recorder = null;
        String path = recordingPath;
        int duration = (int) (SystemClock.elapsedRealtime() - recordingStart);
        boolean recorded = true;
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // stop fails when nothing was recorded yet
            recorded = false;
        }
        mediaRecorder.release();
        if (send && recorded) {
            notifyObservers(o -> o.onCompleteRecord(path, duration));
        } else {
            new File(path).delete();
            if (send) {
                notifyObservers(o -> o.onFailedRecord(-2, "recording too short"));
            }
        }
    }

    /**
     * Reads the audio file's length, kept for audioDuration(); false when it cannot be played.
     */
    public boolean prepare(String path) {
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.prepare();
            audioDuration = player.getDuration();
            return true;
        } catch (IOException | RuntimeException e) {
            audioDuration = 0;
            return false;
        } finally {
            player.release();
        }
    }

    /** The length in ms of the file last prepared. */
    public long audioDuration() {
        return audioDuration;
    }

    private interface Event {
        void send(AudioRecordDelegate observer);
    }

    private void notifyObservers(Event event) {
        AndroidUtilities.runOnUIThread(() -> {
            for (AudioRecordDelegate observer : new ArrayList<>(observers)) {
                event.send(observer);
            }
        });
    }
}

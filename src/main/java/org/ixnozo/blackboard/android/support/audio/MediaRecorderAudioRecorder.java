package org.ixnozo.blackboard.android.support.audio;

import android.media.MediaRecorder;
import android.os.SystemClock;

import java.io.IOException;

import org.ixnozo.blackboard.android.callback.ValueCallback2;
import org.ixnozo.blackboard.android.support.audio.module.RecordFile;
import org.ixnozo.blackboard.android.utils.BlackboardFileUtils;
import org.ixnozo.blackboard.android.utils.LogUtils;

public class MediaRecorderAudioRecorder extends AudioRecorder {
    private MediaRecorder recorder;

    @Override
    public void startCapture() {
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        // The AMR-NB output format and encoder are set together.
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        try {
            outputFile = BlackboardFileUtils.getInstance().createAudioFile(0);
            // If no file could be created, recording stays false and the recorder is
            // released.
            if (outputFile != null) {
                recorder.setOutputFile(outputFile.getAbsolutePath());
                recorder.prepare();
                recorder.start();

                startTime = SystemClock.elapsedRealtime();
                recording = true;
            } else {
                recorder.release();
                recorder = null;
            }
        } catch (IOException e) {
            LogUtils.logException(e);
            recording = false;
            if (recorder != null) {
                // the recorder was never started here, so it is only released
                recorder.release();
                recorder = null;
            }
        } catch (RuntimeException e) {
            // A busy microphone: the recorder is released and the caller (the record view) still
            // gets the exception, so it leaves the recording state and tells the user.
            recording = false;
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }
            throw e;
        }
    }

    @Override
    public void stopCapture(ValueCallback2<RecordFile> completionCallback) {
        recording = false;
        if (outputFile != null && outputFile.exists() && recorder != null) {
            // If stop fails, the file is deleted but the callback still gets it with duration 0.
            Long duration = 0L;
            try {
                recorder.stop();
                recorder.release();
                duration = SystemClock.elapsedRealtime() - startTime;
            } catch (Exception e) {
                LogUtils.logException(e);
                recorder.release();
                outputFile.delete();
            }

            completionCallback.accept(new RecordFile(outputFile, duration));
            // Clearing both means a second stop does nothing.
            recorder = null;
            outputFile = null;
        }
    }
}

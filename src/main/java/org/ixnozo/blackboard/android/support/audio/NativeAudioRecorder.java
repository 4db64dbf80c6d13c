/*
 * Recorder backed by the AudioController singleton. startCapture registers this object as the only
 * recorder observer, creates an output file and asks the controller to record into it. The
 * controller then calls back onStartRecord, onCompleteRecord or onFailedRecord, which set the
 * state and deliver the result. stopCapture stores the completion callback before asking the
 * controller to stop, and cleanup unregisters the observer.
 */
package org.ixnozo.blackboard.android.support.audio;

import android.os.SystemClock;

import com.ixravel.commons.Logger2;
import com.ixravel.coremedia.AudioController;

import java.io.File;

import org.ixnozo.blackboard.android.callback.ValueCallback2;
import org.ixnozo.blackboard.android.support.audio.exception.AudioRecordException;
import org.ixnozo.blackboard.android.support.audio.module.RecordFile;
import org.ixnozo.blackboard.android.utils.BlackboardFileUtils;
import org.ixnozo.blackboard.android.utils.ContentUtils;

public class NativeAudioRecorder extends AudioRecorder  implements AudioController.AudioRecordDelegate {
    private ValueCallback2<RecordFile>  completionCallback;

    @Override
    public void cleanup() {
        AudioController.get().removeRecorderObserver(this);
    }

    @Override
    public void startCapture() {
        // Clearing every observer first makes this instance the only receiver, so a recorder
        // registered earlier stops getting callbacks.
        AudioController.get().clearAllRecorderObserver();
        AudioController.get().addRecorderObserver(this);
        // create work source file
        outputFile = BlackboardFileUtils.getInstance().createAudioFile(1);
        // On a failed file, the observer stays registered and recording stays false.
        if (outputFile == null) {
            Logger2.logDebug("file generate failed...");
            return;
        }
        AudioController.get().startRecording(outputFile.getAbsolutePath());
    }

    @Override
    public void stopCapture(ValueCallback2<RecordFile> completionCallback) {
        // Stored before stopRecording so that a completion arriving right after the stop request
        // finds it.
        this.completionCallback = completionCallback;
        this.recording = false;
        AudioController.get().stopRecording(true);
    }

    @Override
    public void onStartRecord(String audioFilePath) {
        recording = true;
        startTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void onCompleteRecord(final String audioFilePath, final int audioDuration) {
        // A completion that arrives before stopCapture has stored a callback is dropped. The
        // reported duration is measured on the UI thread from onStartRecord, not taken from
        // audioDuration: a start at 10000 ms elapsed and delivery at 13500 ms gives 3500.
        if (completionCallback != null) {
            ContentUtils.runOnUiThread(() -> {
                if (completionCallback != null) {
                    completionCallback.accept(new RecordFile(new File(audioFilePath), SystemClock.elapsedRealtime() - startTime));
                }
            });
        }
    }

    @Override
    public void onFailedRecord(int errorCode, String msg) {
        // On failure the partial file is deleted and only logged; the completion callback is not
        // invoked.
        if (outputFile != null) {
            if (outputFile.exists()) {
                outputFile.delete();
            }
        }
        recording = false;
        AudioRecordException e = new AudioRecordException(errorCode, msg);
        Logger2.logStackTrace(e);
    }
}

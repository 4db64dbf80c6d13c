/*
 * Base for audio recorders. startRecording2 mutes the notification stream and then calls the
 * subclass's startCapture. stopRecording2 asks for notification-policy access, unmutes the stream
 * when it is granted, and calls stopCapture, which hands the result to the caller as a RecordFile
 * through a callback. Subclasses share the package-visible startTime, outputFile and recording
 * fields, which they set when capture really starts or fails.
 */
package org.ixnozo.blackboard.android.support.audio;

import android.Manifest;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import com.ixravel.commons.Logger2;
import com.ixravel.coremedia.core.Starter;
import com.quadanix.permission.PermissionCallback;
import com.quadanix.permission.PermissionsUtil;

import java.io.File;

import org.ixnozo.blackboard.android.callback.ValueCallback2;
import org.ixnozo.blackboard.android.support.audio.module.RecordFile;

public abstract class AudioRecorder {
    /**
     * Set by subclasses when capture starts; null until then.
     */
    Long startTime;
    File outputFile;
    boolean recording;
    private AudioManager audioManager;

    public void prepareRecording(){

    }

    public void cleanup() {

    }

    public void startRecording2(){
        // The AudioManager is fetched once and kept; restoreVolume relies on it being non-null.
        if (audioManager == null) {
            audioManager = (AudioManager) Starter.getContext().getSystemService(Context.AUDIO_SERVICE);
        }
        try {
            if (audioManager != null) {
                // Before Android M the stream is muted with setStreamMute; from M on it uses
                // ADJUST_MUTE, with flags 0 so no volume UI is shown. A failure to mute is logged,
                // and capture still starts.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    audioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION, true);
                } else {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_NOTIFICATION, AudioManager.ADJUST_MUTE, 0);
                }
            }
        } catch (Exception e) {
            Logger2.logStackTrace(e);
        }

        startCapture();
    }

    public abstract void startCapture();

    public void stopRecording2(ValueCallback2<RecordFile> completionCallback) {
        // Unmuting is tried only if startRecording2 obtained an AudioManager, but stopCapture runs
        // in either case.
        if (audioManager != null) {
            restoreVolume();
        }
        stopCapture(completionCallback);
    }

    private void restoreVolume() {
        // The unmute happens inside the grant callback, so its timing relative to stopCapture
        // depends on when the permission library calls back. If access is denied, the stream stays
        // muted.
        PermissionCallback permissionCallback = new PermissionCallback() {
            @Override
            public void onGranted(String[] permissions) {
                try {
                    if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        audioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION, false);
                    } else {
                        audioManager.adjustStreamVolume(AudioManager.STREAM_NOTIFICATION, AudioManager.ADJUST_UNMUTE, 0);
                    }
                } catch (Exception e) {
                    Logger2.logStackTrace(e);
                }
            }

            @Override
            public void onDenied(String[] permissions) {

            }
        };
        PermissionsUtil.requestPermissions(Starter.getContext(), permissionCallback, Manifest.permission.ACCESS_NOTIFICATION_POLICY);
    }

    public abstract void stopCapture(ValueCallback2<RecordFile> completionCallback);

    public boolean isRecording() {
        return recording;
    }
}

/*
 * A process-wide singleton that works on the Camera a CameraSession wraps. takePicture writes one
 * JPEG through the camera's picture callback; recordVideo hands the camera to a MediaRecorder, and
 * stopVideoRecording takes it back. One recording at a time is held in recorder, recordingFile and
 * recordingCallback: recordVideo sets all three together once the recorder has started, and
 * stopVideoRecording clears them together. initCamera sets the ready flag that listeners wait for.
 * Results reach callers on the main thread through AndroidUtilities.runOnUIThread.
 */
package com.ixravel.coremedia.camera;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.ixravel.coremedia.core.AndroidUtilities;
import com.ixravel.coremedia.core.FileLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Takes pictures and records videos with the camera of a CameraView's session, and tells
 * listeners once the device's cameras are known.
 */
public final class CameraController {

    public interface CameraInitListener {
        void onCameraInited();
    }

    public interface VideoTakeCallback {
        /** The recording has finished; thumb is its first frame, or null. */
        void onFinishVideoRecording(Bitmap thumb);
    }

    private static final CameraController INSTANCE = new CameraController();

    private final List<CameraInitListener> initListeners = new ArrayList<>();
    private boolean cameraInited;
    private MediaRecorder recorder;
    private File recordingFile;
    private VideoTakeCallback recordingCallback;

    private CameraController() {
    }

    public static CameraController getInstance() {
        return INSTANCE;
    }

    public void addCameraInitListener(CameraInitListener listener) {
        initListeners.add(listener);
    }

    public void removeCameraInitListener(CameraInitListener listener) {
        initListeners.remove(listener);
    }

    public boolean isCameraInitied() {
        return cameraInited;
    }

    /**
     * Counts the device's cameras; with at least one, the controller is ready and the listeners
     * are told.
     */
    public void initCamera() {
        if (cameraInited) {
            return;
        }
        // With no camera the flag stays false, so a later call counts the cameras again.
        cameraInited = Camera.getNumberOfCameras() > 0;
        if (cameraInited) {
            // A copy, so a listener can remove itself while being told.
            for (CameraInitListener listener : new ArrayList<>(initListeners)) {
                listener.onCameraInited();
            }
        }
    }

    /**
     * Writes a JPEG to the file, turned upright, then runs the callback on the main thread.
     */
    public void takePicture(File file, CameraSession session, Runnable callback) {
        Camera camera = session.getCamera();
        try {
            Camera.Parameters parameters = camera.getParameters();
            // The rotation goes into the parameters before takePicture, so the JPEG is written
            // with the session's orientation.
            parameters.setRotation(session.getOrientation());
            camera.setParameters(parameters);
            // Only the JPEG callback is given; the caller's Runnable runs even after a failed
            // write.
            camera.takePicture(null, null, (data, c) -> {
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(data);
                } catch (IOException e) {
                    FileLog.e(e);
                }
                AndroidUtilities.runOnUIThread(callback);
            });
        } catch (RuntimeException e) {
            FileLog.e(e);
        }
    }

    /**
     * Starts recording into the file at a size close to the given one; onStarted runs once the
     * recorder runs, the callback when the recording is stopped.
     */
    public void recordVideo(CameraSession session, File file, VideoTakeCallback callback, Runnable onStarted, Size size) {
        Camera camera = session.getCamera();
        MediaRecorder mediaRecorder = null;
        try {
            // The camera must be unlocked before MediaRecorder.setCamera; it is locked again on
            // failure below and in stopVideoRecording.
            camera.unlock();
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setCamera(camera);
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            // The area of the requested size picks the profile: 1280x720 (921600 pixels) gives
            // 720P, 1024x768 (786432) gives 480P.
            int quality = size.getWidth() * size.getHeight() >= 1280 * 720 ? CamcorderProfile.QUALITY_720P : CamcorderProfile.QUALITY_480P;
            int cameraId = session.isFrontface() ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
            // Falls back to QUALITY_HIGH when the chosen profile is not available.
            if (!CamcorderProfile.hasProfile(cameraId, quality)) {
                quality = CamcorderProfile.QUALITY_HIGH;
            }
            // MediaRecorder needs this order: sources, then profile, then orientation and output
            // file, then prepare and start.
            mediaRecorder.setProfile(CamcorderProfile.get(cameraId, quality));
            mediaRecorder.setOrientationHint(session.getOrientation());
            mediaRecorder.setOutputFile(file.getAbsolutePath());
            mediaRecorder.prepare();
            mediaRecorder.start();
            // Stored only after start succeeded, so after a failed start stopVideoRecording finds
            // no recorder and returns.
            recorder = mediaRecorder;
            recordingFile = file;
            recordingCallback = callback;
            AndroidUtilities.runOnUIThread(onStarted);
        } catch (IOException | RuntimeException e) {
            FileLog.e(e);
            if (mediaRecorder != null) {
                mediaRecorder.release();
            }
            camera.lock();
        }
    }

    /**
     * Stops the recording; unless abandoned, the callback gets the video's first frame.
     */
    public void stopVideoRecording(CameraSession session, boolean abandon) {
        MediaRecorder mediaRecorder = recorder;
        if (mediaRecorder == null) {
            return;
        }
        // Cleared before stopping, so a second call returns at once.
        recorder = null;
        try {
            // stop throws when nothing usable was recorded; the error is logged and release still
            // follows.
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            FileLog.e(e);
        }
        mediaRecorder.release();
        try {
            session.getCamera().lock();
        } catch (RuntimeException e) {
            FileLog.e(e);
        }
        VideoTakeCallback callback = recordingCallback;
        File file = recordingFile;
        recordingCallback = null;
        recordingFile = null;
        if (!abandon && callback != null) {
            // The thumbnail is made on the calling thread and may be null; only the callback moves
            // to the main thread.
            Bitmap thumb = ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), MediaStore.Video.Thumbnails.MINI_KIND);
            AndroidUtilities.runOnUIThread(() -> callback.onFinishVideoRecording(thumb));
        }
    }
}

/*
 * A FrameLayout holding a full-size TextureView whose surface lifecycle drives the camera:
 * onSurfaceTextureAvailable opens the chosen camera and starts the preview into that surface, and
 * onSurfaceTextureDestroyed stops and releases it. openCamera takes the first camera facing the
 * wanted way, rotates the preview for the current display, and wraps the camera in a CameraSession
 * with the rotation for captured media. cameraSession and initied are set only after the preview
 * has started and are cleared by every close, so callers see null and false while no camera is
 * open.
 */
package com.ixravel.coremedia.camera;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.Surface;
import android.view.TextureView;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.ixravel.coremedia.core.FileLog;

import java.io.IOException;

/**
 * Live camera preview. The camera is opened once the view's surface exists and closed with it;
 * switchCamera turns between the back and the front camera.
 */
public class CameraView extends FrameLayout implements TextureView.SurfaceTextureListener {

    public interface CameraViewDelegate {
        void onCameraCreated(Camera camera);

        void onCameraInit();
    }

    private final TextureView textureView;
    private boolean frontface;
    private CameraViewDelegate delegate;
    private Camera camera;
    private CameraSession cameraSession;
    private boolean initied;

    public CameraView(Context context, boolean frontface) {
        super(context);
        // Asking for the front camera on a device without one falls back to the back camera.
        this.frontface = frontface && hasFrontFaceCamera();
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setDelegate(CameraViewDelegate delegate) {
        this.delegate = delegate;
    }

    public CameraSession getCameraSession() {
        return cameraSession;
    }

    public boolean isFrontface() {
        return frontface;
    }

    public boolean isInitied() {
        return initied;
    }

    public boolean hasFrontFaceCamera() {
        return cameraId(Camera.CameraInfo.CAMERA_FACING_FRONT) >= 0;
    }

    public void switchCamera() {
        // Flipped even when the surface is not ready yet; onSurfaceTextureAvailable then opens the
        // new side. If no camera faces that way, openCamera returns and none is open.
        frontface = !frontface;
        closeCamera();
        if (textureView.isAvailable()) {
            openCamera(textureView.getSurfaceTexture());
        }
    }

    private static int cameraId(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // The first camera with that facing wins; -1 when there is none.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return -1;
    }

    private void openCamera(SurfaceTexture surface) {
        // With no camera facing that way, nothing opens and the view stays uninitialised.
        int id = cameraId(frontface ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK);
        if (id < 0) {
            return;
        }
        try {
            camera = Camera.open(id);
            int orientation = displayOrientation(id);
            camera.setDisplayOrientation(orientation);
            camera.setPreviewTexture(surface);
            camera.startPreview();
            // The session is made after the preview has started, so getCameraSession stays null
            // until the camera works.
            cameraSession = new CameraSession(camera, frontface, pictureOrientation(id));
            initied = true;
            if (delegate != null) {
                delegate.onCameraCreated(camera);
                delegate.onCameraInit();
            }
        } catch (IOException | RuntimeException e) {
            FileLog.e(e);
            // Any failing step releases what was opened, leaving camera null and initied false.
            closeCamera();
        }
    }

    private int displayRotation() {
        WindowManager manager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        switch (manager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /** Preview rotation for the screen, mirrored for the front camera. */
    private int displayOrientation(int id) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(id, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front camera: e.g. sensor 270 at rotation 0 gives (360 - 270) % 360 = 90; at
            // rotation 90, (270 + 90) % 360 = 0, so the result is 0.
            return (360 - (info.orientation + displayRotation()) % 360) % 360;
        }
        // Back camera: e.g. sensor 90 at rotation 90 gives (90 - 90 + 360) % 360 = 0.
        return (info.orientation - displayRotation() + 360) % 360;
    }

    /** Rotation that makes pictures and videos upright. */
    private int pictureOrientation(int id) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(id, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // No mirror correction here: a front sensor at 270 with rotation 90 gives 0, while at
            // rotation 0 it gives 270 where the preview uses 90.
            return (info.orientation + displayRotation()) % 360;
        }
        return (info.orientation - displayRotation() + 360) % 360;
    }

    private void closeCamera() {
        initied = false;
        cameraSession = null;
        if (camera != null) {
            // The preview is stopped before release; session and flag are cleared first so callers
            // no longer see this camera.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        openCamera(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        closeCamera();
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}

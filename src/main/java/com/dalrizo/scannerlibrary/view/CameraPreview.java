/*
 * SurfaceView that drives a legacy Camera preview. openCamera opens the device on a background
 * HandlerThread. startPreview and the SurfaceHolder callbacks start the preview only once the
 * camera exists and the surface is ready. Frames arrive through one reusable callback buffer, are
 * optionally rotated, and are passed to a PreviewFrameListener. The buffer is queued again only
 * when the listener returns true. While previewing, auto-focus schedules itself again one second
 * after each attempt. release frees the camera and stops the thread.
 */
package com.dalrizo.scannerlibrary.view;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.dalrizo.scannerlibrary.camera.CameraUtil;
import com.dalrizo.scannerlibrary.camera.DisplayUtil;

import java.util.Collections;
import java.util.List;

public class CameraPreview extends SurfaceView
        implements android.hardware.Camera.PreviewCallback, SurfaceHolder.Callback {
    /**
     * Volatile because it is assigned on the preview thread and read from the thread that owns the
     * view.
     */
    private volatile Camera                camera;
    /**
     * The only buffer ever queued, so the camera holds each new frame until this buffer is queued
     * again.
     */
    private byte[]                         buffer;
    private PreviewFrameListener           frameListener;
    private int                            cameraId  = -1;
    private Camera.Size                    previewSize;
    /**
     * Records that preview was requested; it may be set before the surface exists, and
     * surfaceCreated then starts the preview.
     */
    private boolean                        previewing;
    private boolean                        surfaceReady;
    private HandlerThread                  handlerThread;
    private Handler                        focusHandler;
    private Handler                        callbackHandler;

    public CameraPreview(Context context) {
        this(context, null);
    }

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Handlers built without a Looper bind to the constructing thread's Looper, so focus
        // retries and listener callbacks run there, normally on the main thread.
        focusHandler = new Handler();
        callbackHandler = new Handler();
    }

    public void turnOnFlash() {
        CameraUtil.turnOnTorch(camera);
    }

    public void turnOffFlash() {
        CameraUtil.turnOffTorch(camera);
    }

    public void setPreviewFrameListener(PreviewFrameListener frameListener) {
        this.frameListener = frameListener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Quitting ends the preview thread's Looper, and queued open tasks that have not run are
        // dropped.
        if (handlerThread != null && handlerThread.isAlive()) {
            handlerThread.quit();
            handlerThread = null;
        }
    }

    public void openCamera(final int cameraId, BrightnessListener listener) {
        this.cameraId = cameraId;
        // Created lazily and reused by later calls until release or detachment clears it.
        if (handlerThread == null) {
            handlerThread = new HandlerThread("preview_thread");
            handlerThread.start();
        }
        if (camera == null) {
            Handler handler = new Handler(handlerThread.getLooper());
            handler.post(() -> {
                // Because the camera opens asynchronously, startPreview does nothing until this
                // assignment, so callers should start the preview from the listener callback. The
                // boolean reports whether the open succeeded.
                camera = CameraUtil.openCamera(cameraId);
                if (listener != null) {
                    callbackHandler.post(() -> listener.onBrightnessChanged(camera != null));
                }
            });
        } else if (listener != null) {
            // A camera that is already open reports success at once, on the caller's thread.
            listener.onBrightnessChanged(true);
        }
    }

    public void release() {
        callbackHandler.removeCallbacks(setupCallbacksRunnable);
        // Removing the pending focus retry stops it from touching a camera that has been released.
        focusHandler.removeCallbacks(autoFocusRunnable);
        if (camera != null) {
            Camera device = camera;
            // The field is cleared before release, so any later null check skips the device that
            // is being released.
            camera = null;
            device.release();
        }
        if (handlerThread != null && handlerThread.isAlive()) {
            handlerThread.quit();
            handlerThread = null;
        }
    }

    public void startPreview() {
        if (camera == null || previewing) {
            return;
        }
        // Set even when the surface is not ready, so that surfaceCreated can finish the start
        // later.
        previewing = true;
        if (surfaceReady) {
            doStartPreview();
        }
    }

    private void doStartPreview() {
        try {
            // stopPreview unregisters this view from the holder, and registering here again
            // restores surface events after a restart.
            getHolder().addCallback(this);
            // Order matters: configureParameters sets previewSize and sizes the buffer before the
            // buffer is queued and the callback attached, and focus starts only once preview is
            // running.
            configureParameters();
            camera.setPreviewDisplay(getHolder());
            updateDisplayOrientation();
            camera.addCallbackBuffer(buffer);
            camera.setPreviewCallbackWithBuffer(this);
            camera.startPreview();
            autoFocus();
        } catch (Exception e) {
            // Clearing the flag lets a later startPreview try again.
            previewing = false;
            Log.e("CameraPreview", "开启预览失败", e);
        }

    }

    public void stopPreview() {
        if (camera == null || !previewing) {
            return;
        }
        getHolder().removeCallback(this);
        camera.stopPreview();
        camera.setPreviewCallbackWithBuffer(null);
        previewing = false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (previewing) {
            doStartPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        // Restarting picks up the new size and display rotation; stopPreview clears previewing, so
        // startPreview can proceed.
        stopPreview();
        if (holder != null) startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared first, so a later startPreview waits for surfaceCreated.
        surfaceReady = false;
        stopPreview();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        int width = previewSize.width;
        int height = previewSize.height;
        // When DisplayUtil reports orientation 1, the luminance plane is rotated 90 degrees
        // clockwise into a new array on every frame.
        if (DisplayUtil.getScreenOrientation(getContext()) == 1) {
            byte[] rotatedData = new byte[data.length];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Pixel (x, y) moves to row x, column height-1-y. For a 4×2 frame, (0,0) lands
                    // at index 1 and (3,1) at index 6. Only the first width*height bytes are
                    // written; the rest of the array stays zero.
                    rotatedData[x * height + height - y - 1] = data[x + y * width];
                }
            }
            data = rotatedData;
            // the frame was rotated by 90 degrees, so its dimensions swap
            width = previewSize.height;
            height = previewSize.width;
        }
        // The camera parameter shadows the field. When the listener returns false or is absent, no
        // buffer is queued, so delivery pauses; no buffer is queued after release either, since
        // the field is then null.
        boolean handled = frameListener != null && frameListener.onFrame(data, width, height, camera);
        if (this.camera != null && handled) {
            this.camera.addCallbackBuffer(buffer);
        }
    }

    private Runnable autoFocusRunnable = () -> autoFocus();

    @SuppressWarnings("all")
    private Runnable setupCallbacksRunnable = new Runnable() {
        @Override
        public void run() {
            camera.setPreviewCallbackWithBuffer(CameraPreview.this);
            camera.addCallbackBuffer(buffer);
        }
    };

    private void configureParameters() {
        // 设置最合适的预览尺寸
        Camera.Size size = getOptimalPreviewSize();
        Camera.Parameters params = camera.getParameters();
        // When getOptimalPreviewSize finds nothing, the camera's current preview size is kept.
        if (size == null) {
            size = params.getPreviewSize();
        }
        previewSize = size;
        params.setPreviewSize(size.width, size.height);
        // NV21 puts the full luminance plane first, which is the layout onPreviewFrame rotates and
        // decoders read.
        params.setPreviewFormat(ImageFormat.NV21);
        int bufSize = getBufferSize(previewSize);
        // The existing buffer is reused when the size is unchanged, avoiding a large allocation on
        // every restart.
        if (buffer == null || buffer.length != bufSize) {
            buffer = new byte[bufSize];
        }
        camera.setParameters(params);
    }

    private int getBufferSize(Camera.Size size) {
        // Rows are padded to multiples of 16. For 1280×720: yStride 1280, uvStride 640, ySize
        // 921600, uvSize 230400, total 1382400, which is 1.5 bytes per pixel.
        int yStride = (int) Math.ceil(size.width / 16.0) * 16;
        int uvStride = (int) Math.ceil((yStride / 2) / 16.0) * 16;
        int ySize = yStride * size.height;
        int uvSize = uvStride * size.height / 2;
        int bufSize = ySize + uvSize * 2;
        return bufSize;
    }

    /**
     * 设置预览旋转角度
     */
    private void updateDisplayOrientation() {
        WindowManager windowManager = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        // When no WindowManager is available, the display orientation is left as it is.
        if (windowManager != null) {
            int rotation = windowManager.getDefaultDisplay().getRotation();
            camera.setDisplayOrientation(CameraUtil.getDisplayOrientation(rotation, cameraId));
        }
    }

    /**
     * 查找与预览控件宽高比最接近的预览尺寸
     */
    private Camera.Size getOptimalPreviewSize() {
        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes == null) {
            return null;
        }
        // Before layout both values are 0: the ratio becomes NaN or infinite, no size matches, and
        // null is returned.
        int width = getWidth();
        int height = getHeight();
        int temp;
        // surfaceview的宽、高
        if (DisplayUtil.getScreenOrientation(getContext()) == 1) {
            temp = width;
            width = height;
            height = temp;
        }
        Camera.Size optimalSize = null;
        // 按预览尺寸的高度由高到低排序
        Collections.sort(sizes, (size1, size2) -> size2.height - size1.height);
        float ratio = (float) width / height;
        // Starting value only needs to exceed any real ratio gap.
        float diff = 1000f;
        for (int i = 0; i < sizes.size(); i++) {
            Camera.Size size = sizes.get(i);
            float newRatio = (float) size.width / size.height;
            float deltaRatio = Math.abs(ratio - newRatio);
            diff = Math.min(deltaRatio, diff);
            // Ties replace the earlier pick, so among equally close ratios the smallest height
            // wins. For example, with a swapped ratio of 1920/1080, sizes 1920×1080, 1280×720 and
            // 640×480 yield 1280×720.
            if (Math.abs(diff - deltaRatio) < 0.00001) {
                optimalSize = size;
            }
        }
        return optimalSize;
    }

    /**
     * Every focus completion, successful or not, schedules the next attempt.
     */
    private Camera.AutoFocusCallback autoFocusCallback = (success, camera)
            -> scheduleAutoFocus();

    private void autoFocus() {
        if (camera == null || !previewing) {
            return;
        }
        try {
            camera.autoFocus(autoFocusCallback);
        } catch (RuntimeException ignored) {
            // Camera.autoFocus throws RuntimeException when focusing cannot start; the loop keeps
            // running by retrying later.
            scheduleAutoFocus();
        }
    }

    /**
     * 1秒后再次自动对焦
     */
    private void scheduleAutoFocus() {
        // autoFocus returns early once previewing is false, so the loop stops after stopPreview or
        // release.
        focusHandler.postDelayed(autoFocusRunnable, 1000);
    }

    public interface PreviewFrameListener {
        /**
         * Returning true hands the buffer back to the camera for the next frame.
         */
        boolean onFrame(byte[] data, int width, int height, Camera camera);
    }

}

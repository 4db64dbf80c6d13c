/*
 * Shows a back camera preview on this SurfaceView and turns a requested preview frame into a
 * rotated, view-sized Bitmap for a CameraStateListener. surfaceCreated opens the camera on a new
 * thread and posts a start message to a main-looper handler, which configures and starts the
 * preview; surfaceDestroyed releases it, and openGeneration lets a late opener discard a stale
 * camera. Each preview frame feeds a once-per-second darkness check and, when a capture is
 * pending, the capture path. Focus uses continuous mode where chosen, or auto focus from taps and
 * FocusManager, tracked by focusState and delayed handler messages.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.common.module.AppExecutors;
import com.ixravel.commons.Logger2;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.message.oralcalculate.support.ImageUtils;
import org.ixnozo.blackboard.android.utils.ContentUtils;

/**
 * 摄象头预览
 */
public class CameraPreviewManager extends SurfaceView implements Camera.AutoFocusCallback,
        Camera.PreviewCallback, SurfaceHolder.Callback
{
    /**
     * 图像宽
     */
    private int previewWidth = 0;
    /**
     * 图像高
     */
    private int previewHeight = 0;

    /**
     * 对焦状态：0 空闲，1 对焦中，2 成功，3 失败
     */
    private int focusState = 0;
    /**
     * 对焦超时，6秒
     */
    private static final long HIDE_FOCUS_RATE = 6000L;

    /**
     * Written by the opening thread while it holds this object's lock, and set to null by
     * releaseCamera; it is null before the open finishes and after the surface is destroyed.
     */
    private Camera camera;
    private SurfaceHolder surfaceHolder;
    /**
     * 测量宽
     */
    private int measuredWidth = 0;
    /**
     * 测量高
     */
    private int measuredHeight = 0;
    /**
     * 抓拍
     */
    private boolean captureRequested = false;
    /**
     * Must be set before the view receives touches, because the touch listener sizes and moves it
     * on every press.
     */
    private FocusView focusView;

    /**
     * 状态栏高度
     */
    private int statusBarHeight;

    /**
     * Receives darkness results and captured bitmaps; while it is null, onPreviewFrame ignores
     * frames entirely, pending captures included.
     */
    private CameraStateListener cameraListener;
    /**
     * Time of the last darkness check; surfaceCreated resets it, so the first check comes about a
     * second after the surface appears.
     */
    private long lastFrameTime = System.currentTimeMillis();
    /**
     * Incremented under the object lock by each surfaceCreated and surfaceDestroyed; an opener
     * thread keeps its camera only if the value it captured still matches. Example: create sets 1,
     * then destroy sets 2 before the open returns, so the opener sees 1 != 2 and releases its
     * camera.
     */
    private int openGeneration = 0;


    public CameraPreviewManager(Context context)
    {
        this(context, null);
    }

    public CameraPreviewManager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Read once here and used to offset the focus indicator on each touch-down.
        statusBarHeight = ContentUtils.getStatusBarHeight(getContext());
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(CameraPreviewManager.this);
        try
        {
            // Wrapped so that a failure of this setting is only logged and construction continues.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        } catch (Exception ex)
        {
            Logger2.logDebug("Exception:" + ex.getMessage());
        }
        // Touch-down moves the focus indicator and touch-up starts focusing on that spot.
        setOnTouchListener(touchListener);
    }

    /**
     * 开关闪光灯
     */
    public void setTorchEnabled(boolean enabled)
    {
        if (camera == null)
            return;
        try
        {
            Camera.Parameters params = camera.getParameters();
            if (params == null)
                return;
            List<String> flashModes = params.getSupportedFlashModes();
            // A device without a flash reports null here, and the parameters are then left
            // untouched.
            if (flashModes == null)
                return;
            String flashMode = params.getFlashMode();
            if (enabled)
            {
                // Switches only when the current mode differs and the device lists the target
                // mode; otherwise the parameters are written back unchanged.
                if (!"torch".equals(flashMode) && flashModes.contains("torch"))
                {
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                }
            } else
            {
                if (!"off".equals(flashMode) && flashModes.contains("off"))
                {
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                }
            }

            camera.setParameters(params);
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Hook run after each preview start from surfaceChanged and from the start message; its body
     * is empty.
     */
    public void onPreviewReady()
    {

    }

    /**
     * Applies preview size, picture size, focus mode and JPEG settings, then attaches the surface
     * and starts the preview. Does nothing until both the holder and the opened camera exist, and
     * runs on the main thread from the start message and from surfaceChanged.
     */
    public void configureAndStartPreview()
    {
        if (surfaceHolder != null && camera != null)
        {
            try
            {
                Camera.Parameters parameters = camera.getParameters();
                Camera.Size previewSize = CameraParamsHelper.getInstance().getPreviewSize(parameters, getContext());
                // Kept for NV21 decoding in processFrame and for the darkness sampling, both of
                // which need the size of the frames the camera delivers.
                previewWidth = previewSize.width;
                previewHeight = previewSize.height;

                // The picture size is chosen against the preview size, so the preview size has to
                // be picked first.
                Camera.Size pictureSize = CameraParamsHelper.getInstance().getPictureSize(parameters, previewSize);

                parameters.setPreviewSize(previewSize.width, previewSize.height);
                parameters.setPictureSize(pictureSize.width, pictureSize.height);
                setFocusMode(parameters);
                if (CameraParamsHelper.getInstance().isFormatSupported(parameters.getSupportedPictureFormats(), ImageFormat.JPEG))
                {
                    parameters.setPictureFormat(ImageFormat.JPEG);
                    // 100 is the top of the JPEG quality scale, which runs from 1 to 100.
                    parameters.setJpegQuality(100);
                }
                // Parameters are applied before the surface is attached and the preview starts; an
                // exception anywhere in this block is logged and leaves the later steps undone.
                camera.setParameters(parameters);
                camera.setPreviewDisplay(surfaceHolder);
                // A fixed 90 degree display rotation; it does not rotate the bytes passed to
                // onPreviewFrame, which is why processFrame rotates the bitmap itself.
                camera.setDisplayOrientation(90);
                camera.startPreview();
                // Because the camera was opened on a thread without a Looper, Camera delivers this
                // callback, and onAutoFocus, on the main looper.
                camera.setPreviewCallback(this);
            } catch (Exception ex)
            {
                Logger2.logDebug("Exception:" + ex.getMessage());
            }
            // Without continuous focus, FocusManager drives focusing through this callback: start
            // triggers a centered auto focus, and reset returns the state to idle. The
            // registration runs even if the configuration above threw.
            if (!supportsContinuousFocus())
            {
                FocusManager.getInstance().setFocusCallback(new FocusManager.FocusCallback()
                {
                    @Override
                    public void onStartFocus()
                    {
                        triggerAutoFocus();
                    }

                    @Override
                    public void onResetFocus()
                    {
                        resetFocusState();
                    }
                });
            }
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera)
    {

        // Nothing happens without a listener. Darkness checks are throttled to one per second of
        // wall time; a pending capture is taken from the next frame, and the preview stays stopped
        // until resumePreview.
        if (cameraListener != null)
        {
            if (System.currentTimeMillis() - lastFrameTime > 1000L)
            {
                lastFrameTime = System.currentTimeMillis();
                boolean isDark = isImageDark(data, previewWidth, previewHeight);
                cameraListener.onDarknessChecked(isDark);
            }
            if (captureRequested)
            {
                // Cleared before any work so that a later frame cannot start a second capture.
                captureRequested = false;
                camera.stopPreview();
                processFrame(data);
                // Resets the focus state and stops FocusManager's check right away, while the
                // bitmap is still being built in the background.
                finishCapture();
            }
        }
    }

    /**
     * 是否黑暗
     */
    private boolean isImageDark(byte[] data, int imageWidth, int imageHeight)
    {
        // 性能优化，抽样部分像素点来判断
        int len = data.length;
        // NV21 stores the luminance plane first, width*height bytes, so this cap samples
        // brightness only and skips the chroma bytes.
        len = Math.min(len, imageWidth * imageHeight);
        // The stride is about height/100. For 1280x720, skipSize is 7.2, and i += 7.2 truncates to
        // int each time (0, 7, 14, ...), so every 7th of the first 921600 bytes is read, 131658
        // samples.
        float skipSize = (float) imageHeight / 100;
        int dataSrc = 0;
        int count = 0;
        for (int i = 0; i < len; i += skipSize)
        {
            // Masking turns the signed Java byte into 0..255.
            int gray = data[i] & 0xff;
            dataSrc += gray;
            count++;
        }
        // The sum is divided by the number of sampled bytes, giving their mean. Values under 70
        // count as dark.
        int gray = dataSrc / count;
        return gray < 70;
    }

    /**
     * Converts one NV21 frame into a Bitmap on an io thread and delivers it to the listener on the
     * main thread; errors are only logged, and the listener then receives nothing.
     */
    private void processFrame(final byte[] data)
    {
        Observable.just(data)
                .map(new Function<byte[], Bitmap>()
                {

                    @Override
                    public Bitmap apply(byte[] data) throws Exception
                    {
                        // Wrapped with the preview size set in configureAndStartPreview, which is
                        // the size of the frames the camera delivers.
                        final YuvImage image = new YuvImage(data, ImageFormat.NV21,
                                previewWidth, previewHeight, null);
                        ByteArrayOutputStream os = new ByteArrayOutputStream();

                        // The frame passes through an in-memory full-quality JPEG, which
                        // BitmapFactory can decode.
                        image.compressToJpeg(new Rect(0, 0, image.getWidth(), image.getHeight()),
                                100, os);
                        final BitmapFactory.Options options = new BitmapFactory.Options();
                        // RGB_565 uses 2 bytes per pixel against 4 for ARGB_8888, at the cost of
                        // colour depth and alpha.
                        options.inPreferredConfig = Bitmap.Config.RGB_565;

                        Bitmap bmp = BitmapFactory.decodeByteArray(os.toByteArray(), 0,
                                os.toByteArray().length, options);
                        // Read on the io thread. The bitmap is turned by 90 - orientation, so
                        // orientation 0 gives 90 and orientation 90 gives 0.
                        int orientation = cameraListener.getOrientation();
                        bmp = ImageUtils.rotateBitmap(bmp, 90 - orientation);
                        final int screenWidth = getWidth();
                        final int screenHeight = getHeight();
                        int scaledWidth = screenWidth;
                        int scaledHeight = screenHeight;
                        // Any non-zero orientation swaps the target size; for example, a 1080x1920
                        // view with orientation 90 yields a 1920x1080 bitmap.
                        if (orientation != 0)
                        {
                            scaledWidth = screenHeight;
                            scaledHeight = screenWidth;
                        }

                        // Stretched to exactly the target size; the aspect ratio changes when the
                        // frame's ratio differs from it.
                        Bitmap finalImage = Bitmap.createScaledBitmap(bmp, scaledWidth,
                                scaledHeight, true);
                        try
                        {
                            os.close();
                        } catch (IOException e)
                        {
                        }
                        return finalImage;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Bitmap>()
                {
                    @Override
                    public void accept(Bitmap bitmap) throws Exception
                    {
                        if (cameraListener != null)
                            cameraListener.onPictureTaken(bitmap);
                    }
                }, new Consumer<Throwable>()
                {
                    @Override
                    public void accept(Throwable throwable) throws Exception
                    {
                        Logger2.logDebug("Exception:" + throwable.getMessage());
                    }
                });

    }


    /**
     * Prefers continuous-picture, falls back to auto, and leaves the mode unchanged when neither
     * check passes.
     */
    private void setFocusMode(Camera.Parameters params)
    {

        if (supportsContinuousFocus())
        {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        } else if (supportsAutoFocus())
        {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
    }

    private boolean supportsAutoFocus()
    {
        // A missing camera counts as supporting auto focus.
        if (camera == null)
        {
            return true;
        }

        Camera.Parameters params = camera.getParameters();
        List<String> focusModes = params.getSupportedFocusModes();
        return CameraParamsHelper.getInstance().isFocusModeSupported(focusModes, Camera.Parameters.FOCUS_MODE_AUTO);
    }

    /**
     * Reports true when there is no camera or a lookup fails; otherwise true only when
     * FOCUS_MODE_AUTO is not listed and continuous-picture is.
     */
    private boolean supportsContinuousFocus()
    {
        if (camera == null)
        {
            return true;
        }

        try
        {
            List<String> supportedFocusModes = camera.getParameters().getSupportedFocusModes();
            boolean contain = CameraParamsHelper.getInstance().isFocusModeSupported(supportedFocusModes, Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            return !supportsAutoFocus() && contain;
        } catch (Exception ex)
        {
            Logger2.logDebug("Exception:" + ex.getMessage());
            return true;
        }
    }

    @Override
    public void surfaceCreated(final SurfaceHolder holder)
    {
        Logger2.logDebug("==surfaceCreated==");
        // Restarting the darkness timer delays the first check by about a second.
        lastFrameTime = System.currentTimeMillis();
        final int generation;
        // The generation is taken under the same lock that surfaceDestroyed and the opener use, so
        // the three see one consistent value.
        synchronized (this)
        {
            generation = ++openGeneration;
        }
        // Opening the camera can take a while, so it runs on a fresh thread instead of the UI
        // thread.
        Thread openThread = new Thread()
        {

            @Override
            public void run()
            {
                Camera opened = getCameraInstance();
                synchronized (CameraPreviewManager.this)
                {
                    // A stale open, whose surface has been destroyed or recreated since, releases
                    // its own camera instead of storing it.
                    if (generation != openGeneration)
                    {
                        if (opened != null)
                            opened.release();
                        return;
                    }
                    camera = opened;
                }
                // 5 is TAG_START_PREIEW. It is sent even when the open failed;
                // configureAndStartPreview then finds no camera and does nothing.
                handler.sendEmptyMessage(5);
            }
        };
        openThread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        // With a camera but no usable surface there is nothing to draw on, so this returns.
        if (camera != null && (holder == null || holder.getSurface() == null))
        {
            return;
        }
        // Before the opener finishes, camera is null and this returns; the start message then
        // performs the first configuration.
        if (camera == null)
            return;
        Logger2.logDebug("surfaceChanged---------------");
        try
        {
            // Errors are ignored so that a preview that was not running does not block the
            // reconfiguration.
            camera.stopPreview();
        } catch (Exception e)
        {
        }
        configureAndStartPreview();
        onPreviewReady();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        // Incrementing under the opener's lock means an open still in flight will release its
        // camera rather than store it.
        synchronized (this)
        {
            openGeneration++;
            releaseCamera();
        }
    }

    /**
     * Clearing the preview callback first stops frames reaching onPreviewFrame, and nulling the
     * field makes later calls skip it. The method takes no lock itself; surfaceDestroyed calls it
     * while holding the lock.
     */
    public void releaseCamera()
    {
        if (camera != null)
        {
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    /**
     * Opens each back-facing camera in turn and keeps the last one that opened, releasing earlier
     * ones. If none opened, it opens camera 0. Returns null when opening fails.
     */
    private Camera getCameraInstance()
    {
        Camera c = null;

        try
        {
            Camera.CameraInfo info = new Camera.CameraInfo();
            int numCameras = Camera.getNumberOfCameras();
            for (int i = 0; i < numCameras; i++)
            {
                c = tryOpenCamera(c, info, i);
            }

            // Fallback for devices that report no back-facing camera or whose back cameras all
            // failed to open.
            if (c == null)
            {
                c = Camera.open(0);// 默认打开的后置
            }
        } catch (Exception e)
        {
            // Failures from getNumberOfCameras or from the fallback open end here, and the method
            // returns whatever c holds.
            reportCameraError(e);
        }
        return c; // returns null if camera is unavailable
    }

    /**
     * Reuses one CameraInfo for every index. The new camera is opened before the previous one is
     * released, and on failure the previous camera is kept.
     */
    private Camera tryOpenCamera(Camera c, Camera.CameraInfo info, int i)
    {
        Camera.getCameraInfo(i, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
        {
            try
            {
                Camera opened = Camera.open(i);
                if (c != null)
                    c.release();
                c = opened;
            } catch (RuntimeException ex)
            {
                reportCameraError(ex);
            }
        }
        return c;
    }

    private void reportCameraError(Exception e)
    {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("action", "open_camera_error");
        data.put("reason", "摄像头打开失败:" + e.getMessage());
        Logger2.logDebug("ERROR : open_camera_error");
    }

    public void resumePreview()
    {
        // Restarts a preview that a capture stopped; does nothing before the camera is open or
        // after it is released.
        if (camera != null)
        {
            camera.startPreview();
        }
    }

    /**
     * Only sets a flag. The capture happens on the next preview frame, and only while a listener
     * is set; it is ignored when no camera is open.
     */
    public void requestCapture()
    {
        if (camera == null)
        {
            return;
        }

        captureRequested = true;
    }

    /**
     * 设置摄像头监听
     *
     * @param listener
     */
    public void setCameraListener(CameraStateListener listener)
    {
        cameraListener = listener;
    }

    /**
     * Called by the camera when an auto focus completes, and by the handler with success false
     * when an attempt times out.
     */
    @Override
    public void onAutoFocus(boolean success, Camera camera)
    {
        try
        {
            if (supportsContinuousFocus())
            {
                //连续对焦模式下取消自动对焦并恢复对焦模式
                if (camera != null)
                {
                    camera.cancelAutoFocus();
                    Camera.Parameters params = camera.getParameters();
                    setFocusMode(params);
                    camera.setParameters(params);
                }
                Logger2.logInfo("onAutoFocus: ========" + success);
            } else
            {
                // The attempt has ended, so its timeout message is dropped.
                handler.removeMessages(TAG_FOCUS_START);
                if (success)
                {
                    // State 2 lasts until resetFocusState, finishCapture or a new tap changes it,
                    // so triggerAutoFocus ignores calls meanwhile.
                    focusState = 2;
                } else
                {
                    focusState = 3;
                    // After one second a failed state returns to idle, so focusing can be
                    // triggered again.
                    handler.sendEmptyMessageDelayed(TAG_FOCUS_LOST, 1000);
                }
                Logger2.logInfo("对焦++++++++++" + success);
            }
        } catch (Exception ex)
        {
            Logger2.logDebug("Exception:" + ex.getMessage());
        }

    }

    /**
     * Takes the size part of each spec as an exact size, so an AT_MOST or UNSPECIFIED spec still
     * fills the size offered.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        int widthSpec = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY);
        super.onMeasure(widthSpec, heightSpec);
    }

    /**
     * Focuses and meters on a region around the touch. It cancels any running focus, builds
     * rectangles from raw screen coordinates, applies them in auto mode and starts auto focus with
     * a timeout. The parent must be a RelativeLayout.
     */
    public void focusOnTouch(MotionEvent spot)
    {
        if (camera == null)
        {
            return;
        }
        try
            {camera.cancelAutoFocus();}
        catch (Exception ex)
            {Logger2.logDebug("Exception:" + ex.getMessage());}

        final int[] l = new int[2];
        RelativeLayout parent = (RelativeLayout) getParent();
        // The parent's screen position bounds the rectangles; getRawX and getRawY are screen
        // coordinates too.
        parent.getLocationOnScreen(l);

        final Rect targetFocusRect = ImageUtils.computeFocusRect(focusView.getWidth(),
                focusView.getHeight(), 1f, spot.getRawX(), spot.getRawY(), l[0],
                l[0] + parent.getWidth(), l[1], l[1] + parent.getHeight());

        // Same center as the focus rectangle, with a factor of 1.5 instead of 1.
        final Rect targetMeteringRect = ImageUtils.computeFocusRect(focusView.getWidth(),
                focusView.getHeight(), 1.5f, spot.getRawX(), spot.getRawY(), l[0],
                l[0] + parent.getWidth(), l[1], l[1] + parent.getHeight());

        final Camera.Parameters parameters = camera.getParameters();

        // Switches to auto even where continuous focus is used; onAutoFocus restores the normal
        // mode in that case.
        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        // 设置对焦的区域
        if (parameters.getMaxNumFocusAreas() > 0)
        {
            List<Camera.Area> focusArea = new ArrayList<Camera.Area>();
            // 1000 is the top of Camera.Area's weight range, 1 to 1000; with a single area it only
            // needs to be in range.
            focusArea.add(new Camera.Area(targetFocusRect, 1000));
            parameters.setFocusAreas(focusArea);
        }
        // 设置测光检测区域
        if (parameters.getMaxNumMeteringAreas() > 0)
        {
            List<Camera.Area> meteringAreas = new ArrayList<Camera.Area>();
            meteringAreas.add(new Camera.Area(targetMeteringRect, 1000));
            parameters.setMeteringAreas(meteringAreas);
        }
        // Drops a focus-lost message left from an earlier failure so that it cannot fire during
        // this attempt.
        handler.removeMessages(TAG_FOCUS_LOST);
        try
        {
            camera.setParameters(parameters);
            camera.autoFocus(this);
            // State 1 marks the attempt as running; TAG_FOCUS_START reports it as failed if no
            // result arrives within HIDE_FOCUS_RATE.
            focusState = 1;
            handler.sendEmptyMessageDelayed(TAG_FOCUS_START, HIDE_FOCUS_RATE);
        } catch (Exception ex)
        {
            Logger2.logDebug("Exception:" + ex.getMessage());
        }
    }


    /**
     * Places the indicator at the horizontal center of the screen, and at the vertical center of
     * the screen height less the correction bottom bar. Example: a 200 px indicator on a 1080 px
     * wide screen gets x = 440.
     */
    private void centerFocusView()
    {
        if (focusView == null)
        {
            return;
        }
        try
        {
            focusView.setX((ContentUtils.getScreenWidth(getContext()) - focusView.getWidth()) / 2.0f);
            focusView.setY((ContentUtils.getScreenHeight() - focusView.getHeight() - focusView.getContext().getResources().getDimensionPixelSize(R.dimen.correction_bottom_height)) / 2.0f);
            focusView.show();
        } catch (Exception ex)
        {
            Logger2.logDebug("Exception:" + ex.getMessage());
        }
    }

    /**
     * 设置对焦组件
     */
    public void setFocusView(FocusView view)
    {
        focusView = view;
    }

    /**
     * Always returns true, so the view consumes the gesture and receives the matching ACTION_UP.
     */
    View.OnTouchListener touchListener = new OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
                int width = focusView.getWidth();
                int height = focusView.getHeight();
                // Centers the indicator horizontally on the touch, with its bottom at the touch y
                // plus statusBarHeight. Example: a 200x200 indicator, touch at (500, 800) and a 60
                // px status bar give x = 400 and y = 660.
                focusView.setX(event.getX() - width / 2.0f);
                focusView.setY(event.getY() - height + statusBarHeight);
                focusView.show();
            } else if (event.getAction() == MotionEvent.ACTION_UP)
            {
                try
                {
                    // Any exception from focusing is logged instead of escaping the listener.
                    focusOnTouch(event);
                } catch (Exception ex)
                {
                    Logger2.logDebug("Exception:" + ex.getMessage());
                }
            }
            return true;
        }
    };

    /**
     * 触发自动对焦
     */
    public void triggerAutoFocus()
    {
        try
        {
            // Starts only from idle (0), so triggers are ignored while focusing, after a success,
            // and before a failure resets.
            if (focusState == 0)
            {
                focusState = 1;
                // Clears tap-chosen areas so that this focus uses the camera's default region.
                setFocusAreasAndMeteringAreasNull();
                if (camera != null)
                {
                    camera.cancelAutoFocus();
                    camera.autoFocus(this);
                }
                // The indicator is shown at the screen center for this untargeted focus.
                centerFocusView();
                handler.sendEmptyMessageDelayed(TAG_FOCUS_START, HIDE_FOCUS_RATE);
            }
        } catch (Exception ex)
        {
            Logger2.logDebug("Exception:" + ex.getMessage());
        }
    }

    /**
     * Cancels any running focus and returns to idle whatever the current state; it is reached
     * through the onResetFocus callback registered in configureAndStartPreview.
     */
    private void resetFocusState()
    {
        try
        {
            if (camera != null)
            {
                camera.cancelAutoFocus();
            }
        } catch (Exception ex)
        {
            Logger2.logDebug("Exception:" + ex.getMessage());
        }
        focusState = 0;
    }

    /**
     * After 500 ms the handler asks FocusManager to start its focus check; finishCapture cancels a
     * request that is still pending.
     */
    public void scheduleFocusCheck()
    {
        handler.sendEmptyMessageDelayed(TAG_CHECK_FOCUS, 500);
    }

    /**
     * Message codes for CameraHandler; the opener thread sends the literal 5, which equals
     * TAG_START_PREIEW.
     */
    private final static int TAG_FOCUS_START = 1;
    private final static int TAG_FOCUS_LOST = 2;
    private final static int TAG_CHECK_FOCUS = 4;
    private final static int TAG_START_PREIEW = 5;


    /**
     * Bound to the main looper, so every message, including the one from the opener thread, is
     * handled on the UI thread.
     */
    private CameraHandler handler = new CameraHandler();

    class CameraHandler extends Handler
    {
        public CameraHandler()
        {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == TAG_FOCUS_START)
            {
                // Timeout: an attempt still in state 1 is reported as a failed focus, which sets
                // state 3 and schedules the reset.
                if (focusState == 1)
                {
                    onAutoFocus(false, camera);
                }
                return;
            } else if (msg.what == TAG_FOCUS_LOST)
            {
                // Only a failed state returns to idle; a success or a newer attempt is left alone.
                // Execution then continues to the startFocusCheck call below.
                if (focusState == 3)
                {
                    focusState = 0;
                }
            } else if (msg.what == TAG_START_PREIEW)
            {
                configureAndStartPreview();
                onPreviewReady();
                return;
            } else if (msg.what != TAG_CHECK_FOCUS)
            {
                return;
            }
            FocusManager.getInstance().startFocusCheck();
        }
    }


    /**
     * Returns focus handling to idle after a capture: stops FocusManager's check, resets the state
     * and drops a pending scheduled check. Pending timeout and focus-lost messages are left in the
     * queue.
     */
    public void finishCapture()
    {
        FocusManager.getInstance().stopFocusCheck();
        focusState = 0;
        handler.removeMessages(TAG_CHECK_FOCUS);
    }

    /**
     * Detaches from FocusManager and clears pending focus messages on an executor thread, since a
     * Handler accepts removals from any thread. Only the indicator is hidden directly here, and
     * the camera is not released by this method.
     */
    public void release()
    {
        AppExecutors.getExecutor().execute(new Runnable()
        {
            @Override
            public void run()
            {
                handler.removeMessages(TAG_FOCUS_START);
                handler.removeMessages(TAG_FOCUS_LOST);
                handler.removeMessages(TAG_CHECK_FOCUS);
                FocusManager.getInstance().stopFocusCheck();
                FocusManager.getInstance().setFocusCallback((FocusManager.FocusCallback) null);
                FocusManager.getInstance().setFocusStateListener((FocusManager.FocusStateListener) null);
            }
        });
        if (focusView != null)
        {
            focusView.hide();
        }
    }

    /**
     * Passing null hands the choice of areas back to the camera, and it is set only where the
     * device supports areas. Failures are logged and leave the parameters unchanged.
     */
    public void setFocusAreasAndMeteringAreasNull()
    {
        try
        {
            Camera.Parameters params = camera.getParameters();
            if (params.getMaxNumFocusAreas() > 0)
            {
                params.setFocusAreas(null);
            }
            if (params.getMaxNumMeteringAreas() > 0)
            {
                params.setMeteringAreas(null);
            }
            camera.setParameters(params);
        } catch (Exception ex)
        {
            Logger2.logDebug("Exception:" + ex.getMessage());
        }
    }
}

/*
 * Hosts a camera preview with an optional finder child, decodes preview frames inside the finder's
 * area and dims everything around it. The constructor wires CameraPreview to deliver frames to
 * onFrame, onFinishInflate picks up the finder, and the layout callbacks keep finderRect in this
 * view's coordinates. Each frame first feeds a throttled brightness check. Unless a
 * continuous-mode cooldown is active, the frame is then cropped to decodeRect and decoded. Results
 * and brightness changes are posted through handler to the listener, while openCamera, resume,
 * pause and releaseCamera pass on to CameraPreview and the finder.
 */
package com.dalrizo.scannerlibrary.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.dalrizo.scannerlibrary.R;
import com.dalrizo.scannerlibrary.codec.CodeFormat;

public class ScannerView extends FrameLayout implements CameraPreview.PreviewFrameListener {
    private CameraPreview cameraPreview;
    private FinderView finderView;

    /**
     * Translucent black in #AARRGGBB form; it is read on every draw, so setMaskColor shows on the
     * next redraw.
     */
    private int maskColor = Color.parseColor("#60000000");
    private Paint maskPaint = new Paint();
    private Rect maskRect = new Rect();
    private Rect frameRect = new Rect();
    private Rect decodeRect = new Rect();
    private Rect finderRect = new Rect();

    /**
     * Minimum gap in milliseconds between successful decodes in continuous mode, compared against
     * elapsedRealtime differences.
     */
    private int continuousSpace = 2000;
    private long lastScanTime;
    private boolean continuous = false;

    private Handler handler;
    private ScanResultListener scanListener;
    private long lastBrightnessTime;
    /**
     * Average luminance of the last sampled frame; -1 means there is no reading yet.
     */
    private int lastBrightness = -1;

    public ScannerView(Context context) {
        this(context, null);
    }

    public ScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = new View(context);
        addView(view, -1, -1);

        cameraPreview = new CameraPreview(getContext());
        cameraPreview.setLayoutParams(new LayoutParams(-1,-1));
        // Index 0 puts the preview beneath every other child, including the finder and views
        // inflated from layout XML afterwards.
        addView(cameraPreview,0);

        // Bound to the thread that constructs the view; listener callbacks and the auto-pause are
        // posted here rather than run inside onFrame.
        handler = new Handler();
        cameraPreview.setPreviewFrameListener(this);
    }

    public void setMaskColor(int color){
        maskColor = color;
    }

    /**
     * Only drives the camera flash; the preview itself is started by resume.
     */
    public void startPreview(){
        cameraPreview.turnOnFlash();
    }

    public void stopPreview(){
        cameraPreview.turnOffFlash();
    }

    public void setContinuous(boolean isContinuous){
        continuous = isContinuous;
        // Clearing the timestamp lets the next frame decode at once instead of waiting out the
        // cooldown.
        lastScanTime=0;
    }

    public void setContinuousSpace(int space){
        continuousSpace = space;
    }

    public void setOnScanResultListener(ScanResultListener l){
        scanListener = l;
    }

    public void openCamera(int cameraId, BrightnessListener brightnessListener) {
        cameraPreview.openCamera(cameraId,brightnessListener);
    }

    public void releaseCamera() {
        cameraPreview.release();
    }

    public void resume(){
        lastBrightness = -1;
        // The first reading after resume is reported, but no sooner than one second from now,
        // because detectBrightness waits 1000 ms from lastBrightnessTime.
        lastBrightnessTime = SystemClock.elapsedRealtime();
        cameraPreview.startPreview();

        if (finderView != null) {
            finderView.start();
        }
    }

    public void pause(){
        cameraPreview.stopPreview();

        if (finderView != null) {
            finderView.stop();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The finder is found only through the finder_view id and only if it implements
        // FinderView; otherwise onFrame returns false at once and no mask is drawn.
        View view = findViewById(R.id.finder_view);
        if (view instanceof FinderView) {
            finderView = (FinderView) view;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (finderView == null) {
            return;
        }
        // Recomputed on both layout and size changes so the mask and the decode crop follow the
        // finder.
        updateFinderRect();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (finderView == null) {
            return;
        }
        updateFinderRect();
    }

    private void updateFinderRect() {
        if (this == ((View) finderView).getParent()) {
            finderRect.set(((View) finderView).getLeft(), ((View) finderView).getTop(),
                    ((View) finderView).getRight(), ((View) finderView).getBottom());
            return;
        }

        View finder = (View) finderView;

        // Sum the offsets of every ancestor up to this view
        int sum = 0;
        int sum2 = 0;
        // Walks from the finder up to this view, adding each left and top; for example, a finder
        // at left 20 inside a container at left 30 ends at left 50.
        while (this != finder) {
            sum += finder.getLeft();
            sum2 += finder.getTop();
            finder = (View) finder.getParent();
        }
        finderRect.set(sum, sum2,
                ((View)finderView).getWidth() + sum - 1,
                ((View)finderView).getHeight() + sum2 - 1);

    }

    @Override
    public boolean onFrame(byte[] data, int w, int h, Camera camera) {
        if (finderView == null) {
            return false;
        }

        long now = SystemClock.elapsedRealtime();
        // Brightness is sampled before the cooldown check, so it keeps updating between continuous
        // hits.
        detectBrightness(data, w, h);

        // With continuousSpace 2000 and a hit at 5000 ms, frames up to 6999 ms skip decoding and
        // the frame at 7000 ms is decoded.
        if (continuous && now - lastScanTime < continuousSpace) {
            return true;
        }

        computeDecodeRect(w, h);

        FinderView.DecodeResult result = finderView.decodeFrame(data, w, h, decodeRect);
        if (result != null && result.found) {
            if (scanListener != null) {
                handler.post(() -> scanListener.onScanResult(result.text, result.format));
            }
            if (continuous) {
                lastScanTime = now;
                return true;
            }
            // Single-shot mode stops the preview and finder through pause on the handler thread
            // and returns false to CameraPreview.
            handler.post(ScannerView.this::pause);
            return false;
        }

        return true;
    }

    /**
     * Maps finderRect from view pixels to frame pixels with separate x and y scales; for example,
     * a 1080-wide view over a 720-wide frame gives a scale of about 0.667, so left 270 becomes
     * 180.
     */
    private void computeDecodeRect(int w, int h) {
        if (decodeRect == null) {
            decodeRect = new Rect();
        }
        int width = getWidth();
        int height = getHeight();
        // Before the view is measured, the whole frame is decoded.
        if (width == 0 || height == 0) {
            decodeRect.set(0, 0, w, h);
            return;
        }
        float xScale = w / (float) width;
        float yScale = h / (float) height;
        decodeRect.set((int) (finderRect.left * xScale), (int) (finderRect.top * yScale),
                (int) (finderRect.right * xScale), (int) (finderRect.bottom * yScale));
    }

    /**
     * Averages every tenth byte of the first w*h bytes as luminance, at most once per 1000 ms. It
     * reports the first reading, and after that only readings that cross the threshold of 60.
     */
    private void detectBrightness(byte[] data, int w, int h) {
        if (data == null) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        if (now - lastBrightnessTime < 1000L) {
            return;
        }
        lastBrightnessTime = now;
        int total = w * h;
        long sum = 0;
        long count = 0;
        // The i = 0 sample always runs, so count is never zero in the division.
        for (int i = 0; i <= total; i += 10) {
            count++;
            sum += data[i] & 0xff;
        }
        int avg = (int) (sum / count);
        // For example, going from 80 to 45 flips dark to true and triggers a callback, while going
        // from 45 to 30 does not.
        boolean dark = avg <= 60;
        boolean lastDark = lastBrightness <= 60;
        // With lastBrightness at -1, lastDark is also true, so the explicit check is what forces
        // the first report when the scene is dark.
        if (scanListener != null && (lastBrightness < 0 || dark != lastDark)) {
            handler.post(() -> scanListener.onBrightnessChanged(dark));
        }
        lastBrightness = avg;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children, so four rectangles cover the strips above, below, left and
        // right of finderRect and leave the finder area clear.
        super.dispatchDraw(canvas);
        if (finderView == null) {
            return;
        }
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setColor(maskColor);
        // DST_OVER composites the mask beneath the pixels already drawn into this canvas.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));

        maskRect.set(0, 0, getWidth(), finderRect.top);
        canvas.drawRect(maskRect, maskPaint);

        maskRect.set(0, finderRect.bottom, getWidth(), getHeight());
        canvas.drawRect(maskRect, maskPaint);

        maskRect.set(0, finderRect.top, finderRect.left, finderRect.bottom);
        canvas.drawRect(maskRect, maskPaint);

        maskRect.set(finderRect.right, finderRect.top, getWidth(), finderRect.bottom);
        canvas.drawRect(maskRect, maskPaint);

        // Clearing the mode keeps the reused paint from carrying DST_OVER into later draws.
        maskPaint.setXfermode(null);
    }

    public interface ScanResultListener {
        void onScanResult(String text, CodeFormat format);

        void onBrightnessChanged(boolean isDark);
    }
}

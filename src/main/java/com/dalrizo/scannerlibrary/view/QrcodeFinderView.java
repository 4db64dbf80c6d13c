/*
 * Draws the scan-frame overlay and decodes frames for it. onDraw paints a white outline, four
 * green corner brackets and, while scanning, a line drawable that a repeating three-second
 * animator sweeps from top to bottom. start and stop switch the sweep on and off. decodeFrame
 * hands frames to the current Decoder, QrDecoder unless replaced, and turns every outcome,
 * exceptions included, into a DecodeResult with a success flag, text and format.
 */
package com.dalrizo.scannerlibrary.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.dalrizo.scannerlibrary.R;
import com.dalrizo.scannerlibrary.camera.DisplayUtil;
import com.dalrizo.scannerlibrary.codec.CodeFormat;
import com.dalrizo.scannerlibrary.codec.Decoder;
import com.dalrizo.scannerlibrary.codec.QrDecoder;

public class QrcodeFinderView extends View implements FinderView {
    private Paint            paint;
    private int              scanLineHeight;
    private int              cornerLength;

    private int              cornerThickness;
    private int              cornerColor;
    private Rect             frameRect;
    /**
     * Recomputed on every draw; it also serves as the invalidation area for animator updates and
     * stop.
     */
    private Rect             scanRect;
    private Drawable         scanLineDrawable;
    private float            animationProgress;
    private ValueAnimator    animator;
    /**
     * Starts true, but the line stays at its start position until start() runs the animator.
     */
    private boolean          scanning = true;
    private Decoder decoder;

    public QrcodeFinderView(Context context) {
        this(context, null);
    }

    public QrcodeFinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        frameRect = new Rect();
        scanRect = new Rect();
        scanLineHeight = DisplayUtil.dp2px(context, 5);
        cornerLength = DisplayUtil.dp2px(context, 20);
        cornerThickness = DisplayUtil.dp2px(context, 5);
        cornerColor = Color.GREEN;
        scanLineDrawable = ContextCompat.getDrawable(context, R.drawable.ic_scanner_line);
        animator = ValueAnimator.ofFloat(0, 1.0f);
        animator.setDuration(3000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(animation -> {
            animationProgress = (float) animation.getAnimatedValue();
            // Only the scan area is redrawn on each animation step.
            invalidate(scanRect);
        });
        decoder = new QrDecoder();
    }

    /**
     * 设置解码器, 不使用默认QR解码器的时候可以指定自己的解码器
     *
     * @param decoder 新的解码器
     */
    public void setDecoder(Decoder decoder) {
        // A null argument is ignored and the current decoder is kept.
        if (decoder != null) this.decoder = decoder;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawOutline(canvas);
        drawCorners(canvas);
        if (scanning) drawScanLine(canvas);
    }

    private void drawOutline(Canvas canvas) {
        paint.setColor(Color.WHITE);
        // Four lines, four coordinates each, inset one pixel so the strokes stay inside the view.
        canvas.drawLines(new float[] {
                1, 1, getMeasuredWidth() - 1, 1,
                1, getMeasuredHeight() - 1, getMeasuredWidth() - 1, getMeasuredHeight() - 1,
                1, 2, 1, getMeasuredHeight() - 2,
                getMeasuredWidth() - 1, 2, getMeasuredWidth() - 1, getMeasuredHeight() - 2
        }, paint);
    }

    private void drawCorners(Canvas canvas) {
        paint.setColor(cornerColor);
        paint.setStyle(Paint.Style.FILL);
        // frameRect is the horizontal arm at the origin. Rotating 90 degrees about a point half a
        // thickness in turns the same bar into the vertical arm along the left edge.
        frameRect.set(0, 0, cornerLength, cornerThickness);
        canvas.drawRect(frameRect, paint);
        canvas.save();
        canvas.rotate(90, cornerThickness / 2, cornerThickness / 2);
        canvas.drawRect(frameRect, paint);
        canvas.restore();

        canvas.save();
        // Each later corner translates the canvas and then rotates the bar about its inner end, so
        // the second arm runs along the edge toward the view's interior.
        canvas.translate(getMeasuredWidth() - cornerLength, 0);
        canvas.drawRect(frameRect, paint);
        canvas.rotate(-90, cornerLength - cornerThickness / 2, cornerThickness / 2);
        canvas.drawRect(frameRect, paint);
        canvas.restore();

        canvas.save();
        canvas.translate(0, getMeasuredHeight() - cornerThickness);
        canvas.drawRect(frameRect, paint);
        canvas.rotate(-90, cornerThickness / 2, cornerThickness / 2);
        canvas.drawRect(frameRect, paint);
        canvas.restore();

        canvas.save();
        canvas.translate(getMeasuredWidth() - cornerLength, getMeasuredHeight() - cornerThickness);
        canvas.drawRect(frameRect, paint);
        canvas.rotate(90, cornerLength - cornerThickness / 2, cornerThickness / 2);
        canvas.drawRect(frameRect, paint);
        canvas.restore();
    }

    private void drawScanLine(Canvas canvas) {
        // The sweep area sits inside the corner brackets, inset by their thickness on every side.
        scanRect.set(
                cornerThickness,
                cornerThickness,
                getMeasuredWidth() - cornerThickness,
                getMeasuredHeight() - cornerThickness
        );
        canvas.save();
        canvas.clipRect(scanRect);
        // For example, with a height of 600 and progress 0.5, the line is drawn 300 px down;
        // clipRect hides any part that runs past the bottom near progress 1.
        canvas.translate(0, (int) (scanRect.height() * animationProgress));
        scanLineDrawable.setBounds(0, 0, scanRect.width(), scanLineHeight);
        scanLineDrawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public void start() {
        scanning = true;
        animator.start();
    }

    @Override
    public void stop() {
        scanning = false;
        // Cancelling leaves progress at its last value; invalidating redraws without the line
        // because scanning is now false.
        animator.cancel();
        invalidate(scanRect);
    }

    @Override
    public DecodeResult decodeFrame(byte[] data, int width, int height, Rect region) {
        try {
            Decoder.DecodeResult result = decoder.decode(data, width, height, region);
            // A null result counts as a failed decode.
            if (result == null) {
                return new DecodeResult(
                        false, "", CodeFormat.UNKNOW
                );
            }
            return new DecodeResult(true, result.text, result.format);
        } catch (Exception ignored) {
            return new DecodeResult(
                    false, "", CodeFormat.UNKNOW
            );
        }
    }
}

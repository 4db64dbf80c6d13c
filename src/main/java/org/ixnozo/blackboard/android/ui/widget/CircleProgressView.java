/*
 * Draws a quarter-circle arc that spins around the view while progress runs, and nothing when
 * stopped. startProgress builds a repeating animator whose updates set the arc's start angle and
 * redraw. stopProgress, also run on detach, cancels the animator and clears the flag that onDraw
 * checks.
 */
package org.ixnozo.blackboard.android.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/** The ring around the record button: an arc turns around it while progress runs. */
public class CircleProgressView extends View {

    /**
     * Stroke width in pixels, and also the inset of the arc's bounds, so the outer half of the
     * stroke stays inside the view.
     */
    private static final float STROKE = 6f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private ValueAnimator animator;
    private float startAngle;
    private boolean running;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(STROKE);
        paint.setColor(Color.parseColor("#FF5B8FF9"));
    }

    /**
     * Stops any earlier animator first, so repeated calls leave only one running. One full turn of
     * 360 degrees takes 1500 ms and repeats at constant speed.
     */
    public void startProgress() {
        stopProgress();
        running = true;
        animator = ValueAnimator.ofFloat(0f, 360f);
        animator.setDuration(1500);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> {
            startAngle = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void stopProgress() {
        running = false;
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!running) {
            return;
        }
        bounds.set(STROKE, STROKE, getWidth() - STROKE, getHeight() - STROKE);
        canvas.drawArc(bounds, startAngle, 90f, false, paint);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the endlessly repeating animator so it stops redrawing a view that is no longer
        // shown.
        stopProgress();
        super.onDetachedFromWindow();
    }
}

/*
 * Draws three grey dots spread evenly across the bounds. An endlessly repeating 900 ms
 * ValueAnimator stores its 0 to 1 value and redraws on every frame. start and stop control that
 * animator, and setAlpha and setColorFilter go straight to the single Paint.
 */
package com.common.module.view.indicator;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

/**
 * A loading animation: three dots in a row that grow and shrink one after another.
 */
public class LoadingIndicator extends Drawable implements Animatable {

    private static final int DOTS = 3;
    private static final long DURATION = 900L;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    /**
     * The current point in the cycle, from 0 to 1, written by the animator.
     */
    private float fraction;

    public LoadingIndicator() {
        paint.setColor(Color.GRAY);
        animator.setDuration(DURATION);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            fraction = (float) animation.getAnimatedValue();
            invalidateSelf();
        });
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Each dot gets an equal share of the width. The radius is 80% of half the smaller of cell
        // width and height, so bounds of 90×20 give cells of 30 and a radius of 8.
        float cell = bounds.width() / (float) DOTS;
        float maxRadius = Math.min(cell, bounds.height()) / 2f * 0.8f;
        for (int i = 0; i < DOTS; i++) {
            // Each dot runs a third of a cycle behind the one before it.
            float phase = (fraction + 1f - i / (float) DOTS) % 1f;
            // The scale rises linearly from 0.4 at phase 0 to 1.0 at phase 0.5 and falls back to
            // 0.4; phase 0.25 gives 0.7.
            float scale = 0.4f + 0.6f * (1f - Math.abs(2f * phase - 1f));
            canvas.drawCircle(bounds.left + cell * (i + 0.5f), bounds.exactCenterY(), maxRadius * scale, paint);
        }
    }

    @Override
    public void start() {
        // Skips a second start so the cycle is not restarted from 0.
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    @Override
    public void stop() {
        animator.cancel();
    }

    @Override
    public boolean isRunning() {
        return animator.isRunning();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}

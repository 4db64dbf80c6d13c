/*
 * Holds a single Drawable indicator that is sized to a centred square whenever the indicator or
 * the view's size changes, and is drawn in onDraw. The view registers itself as the Drawable's
 * callback so the Drawable can ask for redraws. Animation runs only for Animatable indicators, and
 * starts or stops with setIndicator, show, hide and detaching from the window.
 */
package org.ixnozo.blackboard.android.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * A loading animation view: it draws its indicator (a Drawable, animated when it is Animatable)
 * centred, and runs it while shown.
 */
public class AVLoadingIndicatorView extends View {

    /**
     * Null until setIndicator is called; every use checks for null, or uses instanceof, which is
     * false for null.
     */
    private Drawable indicator;

    public AVLoadingIndicatorView(Context context) {
        super(context);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndicator(Drawable indicator) {
        // The old indicator is unhooked and stopped so it no longer asks this view to redraw.
        if (this.indicator != null) {
            this.indicator.setCallback(null);
            stopAnimation();
        }
        this.indicator = indicator;
        if (indicator != null) {
            // With this view as its callback, the Drawable's invalidateSelf reaches this view, and
            // verifyDrawable then accepts it.
            indicator.setCallback(this);
            // Bounds are set here because onSizeChanged may already have run before the indicator
            // was given.
            updateBounds();
            // Starts only while the view is visible; otherwise show() starts it later.
            if (getVisibility() == VISIBLE) {
                startAnimation();
            }
        }
        invalidate();
    }

    public void show() {
        setVisibility(VISIBLE);
        startAnimation();
    }

    public void hide() {
        stopAnimation();
        setVisibility(GONE);
    }

    private void startAnimation() {
        if (indicator instanceof Animatable) {
            ((Animatable) indicator).start();
        }
    }

    public void stopAnimation() {
        if (indicator instanceof Animatable) {
            ((Animatable) indicator).stop();
        }
    }

    private void updateBounds() {
        if (indicator == null) {
            return;
        }
        // The square's side is the smaller inner dimension: a 200x100 view with 10 px padding all
        // round gives min(180, 80) = 80.
        int size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        // The square is centred in the whole view rather than the padded area: (200 - 80) / 2 = 60
        // left and (100 - 80) / 2 = 10 top.
        int left = (getWidth() - size) / 2;
        int top = (getHeight() - size) / 2;
        indicator.setBounds(left, top, left + size, top + size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBounds();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Without this check, redraws that the indicator asks for would be refused, and the
        // animation would not show.
        return who == indicator || super.verifyDrawable(who);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (indicator != null) {
            indicator.draw(canvas);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The animation is stopped on detach so it doesn't keep running after the view has left
        // the window.
        stopAnimation();
        super.onDetachedFromWindow();
    }
}

/*
 * Extends the subsampling zoom view with a drag-to-close gesture handled in onTouchEvent. Touches
 * pass to the zoom view until a mostly downward, one-finger move starts a drag. From then on, drag
 * moves and shrinks the view and reports the background alpha. On release, the distance dragged
 * chooses between transformOut and springBack, both run by the view's property animator.
 */
package org.ixnozo.blackboard.android.ui.widget.smoothview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

/**
 * A zoomable image that, when touchable and not zoomed in, can be dragged down to close: while
 * dragged it shrinks and reports a background alpha (255 opaque to 0); let go far enough down, it
 * reports the transform-out, flies off and then reports the animation end; otherwise it springs
 * back.
 */
public class SmoothImageView extends SubsamplingScaleImageView {

    public interface OnTransformOutListener {
        void onTransformOut();
    }

    public interface OnAlphaChangeListener {
        /** @param alpha of the background, 0..255 */
        void onAlphaChange(int alpha);
    }

    public interface OnAnimationEndListener {
        void onAnimationEnd();
    }

    private static final long ANIMATION_MS = 200;

    private boolean smoothTouchable;
    private OnTransformOutListener transformOutListener;
    private OnAlphaChangeListener alphaChangeListener;
    private OnAnimationEndListener animationEndListener;
    private float downX;
    private float downY;
    private boolean dragging;

    public SmoothImageView(Context context) {
        super(context);
    }

    public SmoothImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSmootTouchable(boolean touchable) {
        this.smoothTouchable = touchable;
    }

    public void setTransformOutListener(OnTransformOutListener listener) {
        this.transformOutListener = listener;
    }

    public void setAlphaChangeListener(OnAlphaChangeListener listener) {
        this.alphaChangeListener = listener;
    }

    public void setOnAnimationEndListener(OnAnimationEndListener listener) {
        this.animationEndListener = listener;
    }

    private boolean atMinScale() {
        // An image not yet loaded counts as fully zoomed out; the 1% margin tolerates a scale that
        // rounds to just above the minimum.
        return !isReady() || getScale() <= getMinScale() * 1.01f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!smoothTouchable) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used because the view itself moves and scales while
                // dragged, which would shift positions measured relative to the view.
                downX = event.getRawX();
                downY = event.getRawY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getRawY() - downY;
                // On a view 2000 px tall, a drag starts once the finger is more than 100 px below
                // its start point and has moved further down than sideways.
                if (!dragging && event.getPointerCount() == 1 && atMinScale() && dy > getHeight() / 20f
                        && dy > Math.abs(event.getRawX() - downX)) {
                    dragging = true;
                }
                if (dragging) {
                    drag(event.getRawX() - downX, Math.max(0, dy));
                    // Consuming the move keeps the zoom view from panning while the image is
                    // dragged.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // A cancelled gesture is judged like a release: on a 2000 px view, more than
                    // 400 px down closes the image and anything less springs it back.
                    if (event.getRawY() - downY > getHeight() / 5f) {
                        transformOut();
                    } else {
                        springBack();
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    private void drag(float dx, float dy) {
        // Dragging 500 px on a 2000 px view gives fraction 0.25, scale 0.875 and alpha 191. The
        // height is floored at 1 so an unmeasured view does not divide by zero.
        float fraction = Math.min(1f, dy / Math.max(1, getHeight()));
        setTranslationX(dx);
        setTranslationY(dy);
        setScaleX(1f - fraction / 2f);
        setScaleY(1f - fraction / 2f);
        notifyAlpha((int) (255 * (1f - fraction)));
    }

    private void notifyAlpha(int alpha) {
        if (alphaChangeListener != null) {
            alphaChangeListener.onAlphaChange(Math.max(0, Math.min(255, alpha)));
        }
    }

    private void springBack() {
        // Clearing the listener drops any end listener left on this view's shared property
        // animator, so the animation-end callback does not fire on a spring back.
        animate().translationX(0).translationY(0).scaleX(1f).scaleY(1f).setDuration(ANIMATION_MS)
                .setListener(null).start();
        notifyAlpha(255);
    }

    private void transformOut() {
        if (transformOutListener != null) {
            // The listener and the zero alpha are reported at once, before the 200 ms fly-off
            // starts; the animation-end listener runs when that animation ends.
            transformOutListener.onTransformOut();
        }
        notifyAlpha(0);
        animate().translationY(getHeight()).scaleX(0.3f).scaleY(0.3f).alpha(0f).setDuration(ANIMATION_MS)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (animationEndListener != null) {
                            animationEndListener.onAnimationEnd();
                        }
                    }
                }).start();
    }
}

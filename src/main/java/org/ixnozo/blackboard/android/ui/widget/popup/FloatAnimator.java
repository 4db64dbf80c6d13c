/*
 * Runs a float animation from 0 to 1 over a set duration and forwards its start, each frame's
 * value and its end to an AnimationListener. ActivityOverlay.show calls animate after the content
 * view is added. NoOpAnimationListener lets a caller override only the callbacks it needs.
 */
package org.ixnozo.blackboard.android.ui.widget.popup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;

public class FloatAnimator {

    public interface AnimationListener {
        void onStart();
        void onProgress(float progress);
        void onEnd();
    }

    public static class NoOpAnimationListener implements AnimationListener {

        @Override
        public void onStart() {}

        @Override
        public void onProgress(float progress) {}

        @Override
        public void onEnd() {}
    }

    /**
     * The only constructor always overwrites this default of 1000 ms.
     */
    private long duration = 1000;

    /**
     * May be null. Each callback checks for null, so a null listener just runs a silent animation.
     */
    private AnimationListener listener;

    public FloatAnimator(long duration, AnimationListener listener) {
        this.duration = duration;
        this.listener = listener;
    }

    /**
     * Builds a new animator on every call, so repeated calls run animations side by side rather
     * than restarting one.
     */
    protected void animate() {
        ValueAnimator valueAnimator = ObjectAnimator.ofFloat(0f, 1f);
        valueAnimator.setDuration(duration);
        valueAnimator.addUpdateListener(animation -> {
            if(listener != null) {
                // The cast holds because ofFloat produces Float values.
                listener.onProgress((Float) animation.getAnimatedValue());
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if(listener != null) {
                    listener.onEnd();
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                if(listener != null) {
                    listener.onStart();
                }
            }
        });
        valueAnimator.start();
    }
}

/*
 * Ties a frame-by-frame AnimationDrawable to a view Animation, so the drawable's frames run for as
 * long as the Animation lasts. Starting the Animation starts the frames. When it ends, the frames
 * stop, the drawable goes back to its first frame, and the view is removed from the shared
 * AnimationHolder.views collection.
 */
package org.ixnozo.blackboard.android.ui.view;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.animation.Animation;

import org.ixnozo.blackboard.android.util.AnimationHolder;

/**
 * Runs a voice animation (blue, green or white) while the voice plays, then leaves its first frame.
 */
class VoiceAnimationEndListener implements Animation.AnimationListener {

    private final AddRecordBottomView recordView;
    private final AnimationDrawable drawable;
    private final String color;
    private final View view;

    VoiceAnimationEndListener(AddRecordBottomView recordView, AnimationDrawable drawable, String color, View view) {
        this.recordView = recordView;
        this.drawable = drawable;
        this.color = color;
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        drawable.start();
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        drawable.stop();
        // Returning to frame 0 leaves the icon at rest instead of on whichever frame was showing
        // when it stopped.
        drawable.selectDrawable(0);
        // The view leaves the shared collection only once its animation has ended.
        AnimationHolder.views.remove(view);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}

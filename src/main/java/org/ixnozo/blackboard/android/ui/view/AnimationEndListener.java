/*
 * Ties a frame animation to a timing animation: the frames start when the timing animation starts
 * and stop when it ends. The playing flag on the record view is cleared at the end, and animType
 * decides which image is left showing.
 */
package org.ixnozo.blackboard.android.ui.view;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.animation.Animation;

/**
 * Runs the play animation for as long as the timing animation lasts, then shows the still image.
 */
class AnimationEndListener implements Animation.AnimationListener {

    private final AddRecordBottomView recordView;
    private final AnimationDrawable drawable;
    private final int animType;
    private final View view;

    AnimationEndListener(AddRecordBottomView recordView, AnimationDrawable drawable, int animType, View view) {
        this.recordView = recordView;
        this.drawable = drawable;
        this.animType = animType;
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // The frame drawable runs only while the timing animation runs, so the timing animation's
        // duration sets how long it plays.
        drawable.start();
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        drawable.stop();
        // The playing flag is cleared before the end image is chosen.
        recordView.isPlaying = false;
        // The left type hands the view back to the record view's pause animation.
        if (animType == recordView.leftType) {
            recordView.setPauseAnimation(view);
        } else {
            // For any other type, the drawable is reset to its first frame as the still image.
            drawable.selectDrawable(0);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}

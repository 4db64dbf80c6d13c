/*
 * Restores the refresh button's normal background once its animation ends; the start and repeat
 * callbacks are empty because only the end needs handling.
 */
package org.ixnozo.blackboard.android.ui.activity.msg;

import android.view.animation.Animation;

import org.ixnozo.blackboard.android.R;

/** The refresh button stops spinning and looks normal again. */
class RefreshAnimationListener implements Animation.AnimationListener {
    private final MsgInfoActivity activity;

    RefreshAnimationListener(MsgInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Only the background resource changes; the button's click handling is untouched.
        activity.refreshButton.setBackgroundResource(R.drawable.btn_refresh_normal);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}

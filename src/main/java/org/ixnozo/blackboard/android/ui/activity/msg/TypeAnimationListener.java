/*
 * Sets the message-type view to GONE once its animation ends, so after sliding out it takes no
 * space and gets no touches; start and repeat need no action.
 */
package org.ixnozo.blackboard.android.ui.activity.msg;

import android.view.View;
import android.view.animation.Animation;

/** The publish choice has slid away. */
class TypeAnimationListener implements Animation.AnimationListener {
    private final MsgInfoActivity activity;

    TypeAnimationListener(MsgInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.msgTypeView.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}

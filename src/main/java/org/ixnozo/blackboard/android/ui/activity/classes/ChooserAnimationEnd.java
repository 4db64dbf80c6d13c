/*
 * When the class screen's message-type chooser finishes its slide-out animation, the chooser view
 * is set to GONE. The start and repeat events are ignored.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.view.View;
import android.view.animation.Animation;

/** The publish choice has slid away. */
class ChooserAnimationEnd implements Animation.AnimationListener {
    private final ClassActionActivity activity;

    ChooserAnimationEnd(ClassActionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.msgTypeChooser.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}

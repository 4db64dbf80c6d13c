package org.ixnozo.blackboard.android.ui.newactivity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.view.View;

/**
 * When the school name has slid in, the three points fly in and the slogan slides out together;
 * after that the splash leads on to the next screen.
 */
class LoadingAnimationListener extends AnimatorListenerAdapter {

    private final LoadingActivity activity;
    private final Animator[] animators;

    LoadingAnimationListener(LoadingActivity activity, Animator green, Animator slogan, Animator yellow,
            Animator blue) {
        this.activity = activity;
        this.animators = new Animator[] {green, slogan, yellow, blue};
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        activity.animYellowPoint.setVisibility(View.VISIBLE);
        activity.animGreenPoint.setVisibility(View.VISIBLE);
        activity.animBluePoint.setVisibility(View.VISIBLE);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                activity.navigateToNext();
                activity.finish();
            }
        });
        set.start();
    }
}

package org.ixnozo.blackboard.android.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

public class AnimationUtils {

    /** Moves the view by its translation properties, so the view keeps the end position. */
    public static Animator translate(View view, float fromX, float toX, float fromY, float toY, long duration) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, "translationX", fromX, toX),
                ObjectAnimator.ofFloat(view, "translationY", fromY, toY));
        set.setDuration(duration);
        return set;
    }
}

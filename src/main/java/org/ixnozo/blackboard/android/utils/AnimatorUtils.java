package org.ixnozo.blackboard.android.utils;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

/** Property animators of views. */
public class AnimatorUtils {

    /** Moves the view from (fromX, fromY) to (toX, toY), translation in pixels. */
    public static ObjectAnimator createAnimator(View view, float fromX, float toX, float fromY, float toY) {
        return ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, fromX, toX),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, fromY, toY));
    }
}

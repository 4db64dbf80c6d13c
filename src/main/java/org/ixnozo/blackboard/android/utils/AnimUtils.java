package org.ixnozo.blackboard.android.utils;

import android.view.animation.TranslateAnimation;

/** View animations. */
public class AnimUtils {

    /** A slide by pixel offsets over duration ms, kept at its end when fillAfter. */
    public static TranslateAnimation createTranslateAnimation(float fromX, float toX, float fromY, float toY,
                                                              long duration, boolean fillAfter) {
        TranslateAnimation animation = new TranslateAnimation(fromX, toX, fromY, toY);
        animation.setDuration(duration);
        animation.setFillAfter(fillAfter);
        return animation;
    }
}

/*
 * Builds a translate animation from one point to another over a duration in milliseconds.
 * Fill-after keeps the view at the end position once the animation finishes.
 */
package org.ixnozo.blackboard.android.utils;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class AnimationUtils2 {

    public static Animation createTranslateAnimation(float fromX, float toX, float fromY, float toY, int duration, final boolean dismissAfterAnim) {
        TranslateAnimation animation = new TranslateAnimation(fromX, toX
                , fromY, toY);
        animation.setDuration(duration);
        animation.setFillAfter(true);
        animation.setRepeatMode(Animation.REVERSE);
        return animation;
    }
}

package org.ixnozo.blackboard.android.util;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

public class AnimationUtils {

    /** Endless turn about the view's centre, one round in two seconds. */
    public static Animation createAnimation() {
        RotateAnimation animation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(2000);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        return animation;
    }

    /** A move by the given pixels; with fillAfter the view stays where it ends. */
    public static Animation createAnimation(float fromX, float toX, float fromY, float toY, long duration,
            boolean fillAfter) {
        TranslateAnimation animation = new TranslateAnimation(fromX, toX, fromY, toY);
        animation.setDuration(duration);
        animation.setFillAfter(fillAfter);
        return animation;
    }

    /** A turn about the view's centre, begun after startOffset ms; with fillAfter the view stays turned. */
    public static Animation createRotateAnimation(float fromDegrees, float toDegrees, long startOffset, long duration,
            boolean fillAfter) {
        RotateAnimation animation = new RotateAnimation(fromDegrees, toDegrees, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setStartOffset(startOffset);
        animation.setDuration(duration);
        animation.setFillAfter(fillAfter);
        return animation;
    }
}

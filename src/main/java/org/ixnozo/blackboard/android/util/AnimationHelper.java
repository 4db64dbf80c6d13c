package org.ixnozo.blackboard.android.util;

import android.view.animation.Animation;

public class AnimationHelper {

    /** A move by the given pixels that leaves the view where it ends. */
    public static Animation createTranslate(float fromX, float toX, float fromY, float toY, long duration) {
        return AnimationUtils.createAnimation(fromX, toX, fromY, toY, duration, true);
    }
}

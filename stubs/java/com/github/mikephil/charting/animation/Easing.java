// Stand-in for MPAndroidChart 3.x (com.github.mikephil.charting) Easing.
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

public class Easing {
    /**
     * Only EaseInQuad exists here, unlike MPAndroidChart, whose enum lists many easing options.
     */
    public enum EasingOption {
        EaseInQuad;

        public TimeInterpolator interpolator() {
            return input -> input * input;
        }
    }
}

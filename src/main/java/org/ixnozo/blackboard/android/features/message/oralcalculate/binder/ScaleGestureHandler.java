/*
 * Turns pinch gestures into a uniform scale on one view, capped below 3. A live scale is kept
 * during the gesture and committed when the gesture ends; with snap-back on, a committed scale
 * below 1 can be restored to 1.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.binder;

import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

public class ScaleGestureHandler implements ScaleGestureDetector.OnScaleGestureListener {

    private View view;

    private float scale = 1F, committedScale = 1F;

    private boolean snapBack = false;

    ScaleGestureHandler(View target, ViewGroup viewGroup) {
        view = target;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // maximum scale
        if (committedScale * detector.getScaleFactor() < 3F) {
            scale = committedScale * detector.getScaleFactor();
            view.setScaleX(scale);
            view.setScaleY(scale);
        }
        // Returning false keeps the detector's factor relative to the gesture's starting span, so
        // committed scale times factor is the total scale.
        return false;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        committedScale = scale;
    }

    void setSnapBack(boolean snapBack) {
        this.snapBack = snapBack;
    }

    void resetScaleIfNeeded() {
        if (snapBack && committedScale < 1F) {
            scale = 1F;
            view.setScaleX(scale);
            view.setScaleY(scale);
            committedScale = scale;
        }
    }

    float getScale() {
        return scale;
    }
}

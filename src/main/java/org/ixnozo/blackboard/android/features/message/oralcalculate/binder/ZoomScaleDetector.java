/*
 * A ScaleGestureDetector bound to a ScaleGestureHandler; its touch handling goes unchanged to the
 * platform detector, which calls onScaleBegin, onScale and onScaleEnd.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.binder;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

public class ZoomScaleDetector extends ScaleGestureDetector {

    ZoomScaleDetector(Context context, ScaleGestureHandler scaleGestureHandler) {
        super(context, scaleGestureHandler);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }
}

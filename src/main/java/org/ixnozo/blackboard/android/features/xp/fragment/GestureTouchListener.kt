/*
 * Forwards every touch on the view to the wrapped GestureDetector and returns whether the detector
 * consumed it.
 */
package org.ixnozo.blackboard.android.features.xp.fragment

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

internal class GestureTouchListener(private val detector: GestureDetector) : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        return detector.onTouchEvent(event)
    }
}

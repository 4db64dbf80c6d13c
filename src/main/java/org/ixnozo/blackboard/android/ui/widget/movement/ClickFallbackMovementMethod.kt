/*
 * Movement method for text views that keeps clickable spans working while letting taps outside any
 * span act as an ordinary click on the view.
 */
package org.ixnozo.blackboard.android.ui.widget.movement

import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.view.MotionEvent
import android.widget.TextView

class ClickFallbackMovementMethod : LinkMovementMethod() {

    // Performs a plain view click when no span handled the touch
    override fun onTouchEvent(widget: TextView?, buffer: Spannable?, event: MotionEvent?): Boolean {
        val superResult = super.onTouchEvent(widget, buffer, event)
        // The parent returns true when a clickable span handled the event. Only on ACTION_UP with
        // nothing handled is performClick called, and its result is returned.
        return if (!superResult && event != null && event.action == MotionEvent.ACTION_UP && widget != null) {
            widget.performClick()
        } else superResult
    }

    companion object {
        private var instance: ClickFallbackMovementMethod? = null

        @JvmStatic
        val sInstance: ClickFallbackMovementMethod
            get() {
                if (instance == null) {
                    instance = ClickFallbackMovementMethod()
                }
                return instance!!
            }
    }
}

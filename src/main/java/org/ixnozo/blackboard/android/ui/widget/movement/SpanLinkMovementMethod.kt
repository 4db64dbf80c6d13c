/*
 * For a ClickableSpanTextView, this movement method sets linkHit true when a touch goes down on a
 * clickable span and false when one is released over a span. All events then go to
 * LinkMovementMethod for normal link handling. getClickableSpans maps the touch point to a
 * character offset to find the spans under it.
 */
package org.ixnozo.blackboard.android.ui.widget.movement

import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.widget.TextView
import org.ixnozo.blackboard.android.ui.widget.ClickableSpanTextView

class SpanLinkMovementMethod : LinkMovementMethod() {

    // Marks the text view while a touch lands on a clickable span
    override fun onTouchEvent(widget: TextView?, buffer: Spannable?, event: MotionEvent?): Boolean {
        val action = event?.action
        if ((action != null && action == MotionEvent.ACTION_UP) || (action != null && action == MotionEvent.ACTION_DOWN)) {
            // Only DOWN and UP events that land on a span change the flag. Moves, cancels and
            // touches off any span leave it as it was.
            val spans = this.getClickableSpans(widget, buffer, event)
            if (spans != null && spans.isNotEmpty() && widget is ClickableSpanTextView) {
                if (action != null && action == MotionEvent.ACTION_DOWN) {
                    widget.linkHit = true
                } else if (action != null && action == MotionEvent.ACTION_UP) {
                    widget.linkHit = false
                }
            }
        }
        return super.onTouchEvent(widget, buffer, event)
    }

    /**
     * Converts view coordinates to text-layout coordinates by removing padding and adding scroll.
     * For example, x=50 with 10px total left padding and scrollX 0 gives 40. It then looks up the
     * line under y and the character offset nearest x on that line.
     */
    private fun getClickableSpans(widget: TextView?, buffer: Spannable?, event: MotionEvent?): Array<ClickableSpan>? {
        var x = event?.x?.toInt() ?: 0
        var y = event?.y?.toInt() ?: 0
        widget?.let {
            x -= it.totalPaddingLeft
            y -= it.totalPaddingTop
            x += it.scrollX
            y += it.scrollY
        }

        val layout = widget?.layout
        // With no layout yet, both the line and the offset fall back to 0, so spans at the start
        // of the text are checked.
        val line = layout?.getLineForVertical(y) ?: 0
        val off = layout?.getOffsetForHorizontal(line, x.toFloat()) ?: 0
        return buffer?.getSpans(off, off, ClickableSpan::class.java)
    }

    companion object {
        private var instance: SpanLinkMovementMethod? = null

        /**
         * The shared instance is created lazily on first read and reused on later reads.
         */
        @JvmStatic
        val sInstance: SpanLinkMovementMethod
            get() {
                if (instance == null) {
                    instance = SpanLinkMovementMethod()
                }
                return instance!!
            }
    }
}

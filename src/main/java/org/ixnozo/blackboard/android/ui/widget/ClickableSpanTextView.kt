/*
 * A skinnable TextView that lets link spans receive touches without the view claiming the others.
 * Whether a touch is consumed depends on the public linkHit flag as it stands after normal
 * handling, so touches that hit no link are reported as not consumed to the parent.
 */
package org.ixnozo.blackboard.android.ui.widget

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.MotionEvent
import org.ixnozo.blackboard.android.ui.widget.movement.SpanLinkMovementMethod
import skin.support.widget.SkinCompatTextView

class ClickableSpanTextView : SkinCompatTextView {

    var linkHit = false

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr)

    // Consume the touch only when a link span was hit
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        super.onTouchEvent(event)
        // Normal handling runs first and passes the event to the movement method; linkHit is read
        // only afterwards.
        return linkHit
    }

    fun setSpanLinkMovementMethod(movementMethod: SpanLinkMovementMethod) {
        this.movementMethod = movementMethod
        // TextView.setMovementMethod turns focus and clicking on, so these flags must be cleared
        // after it.
        isFocusable = false
        isClickable = false
        isLongClickable = false
        // Context clicking exists only from API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            isContextClickable = false
        }
    }
}

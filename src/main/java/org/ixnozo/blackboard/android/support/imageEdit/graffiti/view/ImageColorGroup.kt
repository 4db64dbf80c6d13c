package org.ixnozo.blackboard.android.support.imageEdit.graffiti.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.RadioGroup

/**
 * The pen colors as radio buttons; each button carries its color as its tag ("#RRGGBB"). With
 * nothing checked the first button's color counts.
 */
class ImageColorGroup @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RadioGroup(context, attrs) {

    fun getCheckColor(): Int {
        val checked = findViewById<android.view.View>(checkedRadioButtonId) ?: getChildAt(0) ?: return Color.BLACK
        return Color.parseColor(checked.tag.toString())
    }

    /** Checks the button of this color; an unknown color leaves the check as it is. */
    fun setCheckColor(color: Int) {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (Color.parseColor(child.tag.toString()) == color) {
                check(child.id)
                return
            }
        }
    }
}

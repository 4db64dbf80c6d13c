package org.ixnozo.blackboard.android.support.imageEdit.graffiti.view

import android.content.Context
import android.util.AttributeSet
import android.widget.RadioGroup

/**
 * The pen sizes as radio buttons; each button carries its size as its tag. With nothing checked
 * the first button's size counts.
 */
class ImageSizeGroup @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RadioGroup(context, attrs) {

    fun getCheckSize(): Int {
        val checked = findViewById<android.view.View>(checkedRadioButtonId) ?: getChildAt(0) ?: return 0
        return checked.tag.toString().toInt()
    }

    /** Checks the button of this size; an unknown size leaves the check as it is. */
    fun setCheckSize(size: Int) {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.tag.toString().toInt() == size) {
                check(child.id)
                return
            }
        }
    }
}

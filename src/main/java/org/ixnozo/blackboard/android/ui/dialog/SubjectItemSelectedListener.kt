/*
 * Restyles a wheel when an item is selected. The selected view is enlarged to 20sp and given the
 * title color, and the children directly before and after it are set to 16sp with the neighbour
 * color. It relies on every item view being a WheelTextView whose tag holds its index.
 */
package org.ixnozo.blackboard.android.ui.dialog

import android.util.TypedValue
import android.view.View

import com.common.module.skin.SkinResources
import com.common.module.view.TosAdapterView

import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.ui.widget.WheelTextView

class SubjectItemSelectedListener : TosAdapterView.OnItemSelectedListener {
    override fun onNothingSelected(parent: TosAdapterView<*>) {}

    override fun onItemSelected(parent: TosAdapterView<*>, view: View, position: Int, id: Long) {
        val wheelTextView = view as WheelTextView
        wheelTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
        wheelTextView.setTextColor(SkinResources.getInstance().getColor(R.color.com_title_color))
        // The tag's string form must parse as an Int or this throws NumberFormatException; the
        // number is used directly as a child index of parent.
        var index = view.tag.toString().toInt()
        // The bounds checks skip missing neighbours: with 5 children, index 4 styles only child 3,
        // and index 0 styles only child 1; children further away keep whatever style they already
        // had.
        if (index < parent.childCount - 1) {
            val nextIndex = index + 1
            val nextWheelTextView = parent.getChildAt(nextIndex) as WheelTextView
            nextWheelTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            val nextWheel = parent.getChildAt(nextIndex) as WheelTextView
            nextWheel.setTextColor(SkinResources.getInstance().getColor(R.color.com_button_neighbor_color))
        }
        if (index > 0) {
            index -= 1
            val nextWheelTextView = parent.getChildAt(index) as WheelTextView
            nextWheelTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            val nextWheel = parent.getChildAt(index) as WheelTextView
            nextWheel.setTextColor(SkinResources.getInstance().getColor(R.color.com_button_neighbor_color))
        }
    }
}

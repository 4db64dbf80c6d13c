/*
 * Frame layout that is always square, using the smaller of the two sizes it first measures to.
 */
package org.ixnozo.blackboard.android.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import skin.support.widget.SkinCompatFrameLayout
import kotlin.math.min

class SquareLayout(context: Context?, attrs: AttributeSet? = null)
    : SkinCompatFrameLayout(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The second measure forces both sides to exactly that size, so 300 x 500 becomes 300 x
        // 300 and the children are re-measured to fit it.
        val size = min(measuredWidth, measuredHeight)
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY))
    }

}

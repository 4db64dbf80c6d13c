/*
 * Fills the viewpager_indicator string with a position and a size, and hides the whole view unless
 * both numbers are positive. setupLayout anchors the view to the end and top of a given
 * ConstraintLayout id, 16dp down.
 */
package org.ixnozo.blackboard.android.support.imageEdit.homework

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.utils.ContentUtils

class HomeworkProportionView @JvmOverloads constructor(
	context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attributeSet, defStyleAttr) {

	init {
		LayoutInflater.from(context).inflate(R.layout.view_homework_graffiti_proportion, this, true)
	}

	fun setupProportion(position: Int, size: Int) {
		// Both values must be above zero. For example, (1, 5) shows the indicator, while (0, 5)
		// and (3, 0) hide it.
		if (size > 0 && position > 0) {
			visibility = View.VISIBLE
			val textView = findViewById<TextView>(R.id.proportionView)
			textView.text = context.getString(R.string.viewpager_indicator, position, size)
		} else {
			visibility = View.GONE
		}
	}

	fun setupLayout(resourceId: Int) {
		val layoutParams = ConstraintLayout.LayoutParams(
			ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT
		)
		layoutParams.endToEnd = resourceId
		layoutParams.topToTop = resourceId
		layoutParams.topMargin = ContentUtils.dpToPx(16.0f)
		this.layoutParams = layoutParams
	}
}

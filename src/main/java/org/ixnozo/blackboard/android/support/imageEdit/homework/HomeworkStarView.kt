/*
 * Shows a row of star views inside the ll_star LinearLayout, one per unit of the count, and hides
 * the view when the count is not positive. The row is kept between calls, and its child count
 * stands for the last count drawn, so repeating the same count does no work. setupLayout places
 * the view at the start of one ConstraintLayout id and 8dp above another.
 */
package org.ixnozo.blackboard.android.support.imageEdit.homework

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.homework.helper.HomeworkResultHelper2
import org.ixnozo.blackboard.android.utils.ContentUtils

class HomeworkStarView @JvmOverloads constructor(
	context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attributeSet, defStyleAttr) {

	init {
		LayoutInflater.from(context).inflate(R.layout.view_homework_graffiti_star, this, true)
	}

	fun setupLayout(resourceId: Int, resourceId2: Int) {
		val layoutParams = ConstraintLayout.LayoutParams(
			ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT
		)
		layoutParams.startToStart = resourceId
		layoutParams.bottomToTop = resourceId2
		layoutParams.marginStart = ContentUtils.dpToPx(16.0f)
		layoutParams.bottomMargin = ContentUtils.dpToPx(8.0f)
		this.layoutParams = layoutParams
	}

	fun setStarValue(star: Int) {
		// Hiding leaves the old stars in place. A later call with the same count still rebuilds
		// them, because the visibility check below sees GONE.
		if (star <= 0) {
			visibility = View.GONE
			return
		}
		var linearLayout = findViewById<LinearLayout>(R.id.ll_star)
		// Rebuild the stars only when the count changed or the view was hidden
		if (star != linearLayout.childCount || visibility != View.VISIBLE) {
			// The row is emptied first so that it ends up with exactly star children. For example,
			// going from 3 to 5 removes 3 children and adds 5.
			findViewById<LinearLayout>(R.id.ll_star).removeAllViews()
			visibility = View.VISIBLE
			var i = 0
			while (i < star) {
				linearLayout = findViewById(R.id.ll_star)
				val linearLayout2 = findViewById<LinearLayout>(R.id.ll_star)
				// Each star comes from HomeworkResultHelper2.createStarView; only the first (i ==
				// 0) is created with true.
				linearLayout.addView(
					HomeworkResultHelper2.createStarView(
						linearLayout2.context,
						i == 0
					)
				)
				i++
			}
		}
	}
}

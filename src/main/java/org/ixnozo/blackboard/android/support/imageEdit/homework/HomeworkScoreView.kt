/*
 * Shows an integer score through the homework_result_score string in an inflated layout, and hides
 * it for negative values. setupLayout places the view at the start of one ConstraintLayout id and
 * 8dp above a second id.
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

class HomeworkScoreView @JvmOverloads constructor(
	context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attributeSet, defStyleAttr) {

	init {
		LayoutInflater.from(context).inflate(R.layout.view_homework_graffiti_score, this, true)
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

	fun setScoreValue(score: Int) {
		// Zero counts as a real score and is displayed; only values below zero hide the view. For
		// example, 0 shows while -1 hides.
		if (score < 0) {
			visibility = View.GONE
			return
		}
		visibility = View.VISIBLE
		val textView = findViewById<TextView>(R.id.homeworkScoreText)
		// The score goes into the format resource as its decimal text rather than as an Int
		// argument.
		textView.text = context.getString(R.string.homework_result_score, score.toString())
	}
}

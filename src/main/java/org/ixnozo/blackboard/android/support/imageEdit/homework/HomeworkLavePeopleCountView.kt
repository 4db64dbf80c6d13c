/*
 * Shows a formatted count in an inflated layout, but only while the count is positive and the
 * result is not a HomeworkResult whose status is "Pass"; otherwise the whole view is GONE. The
 * host positions it with setupLayout, which pins it to the start and top of a given
 * ConstraintLayout id, so it must sit inside a ConstraintLayout.
 */
package org.ixnozo.blackboard.android.support.imageEdit.homework

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.ixravel.logic.model.HomeworkResult
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.utils.ContentUtils

class HomeworkLavePeopleCountView @JvmOverloads constructor(
	context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attributeSet, defStyleAttr) {

	init {
		// Attaching to this (true) makes the inflated children part of this frame, so the
		// findViewById call in setupLaveCount can find the text view.
		LayoutInflater.from(context).inflate(R.layout.view_homework_graffiti_lave_people_count, this, true)
	}

	fun setupLaveCount(result: Any?, lavePeopleCount: Int) {
		// Any input that is not a HomeworkResult, null included, counts as not passed. For
		// example, (null, 3) shows the text, while a "Pass" result with 3 hides it.
		val homeworkResult = result as? HomeworkResult
		val isPass = if (homeworkResult != null) {
			homeworkResult.status == "Pass"
		} else false
		if (lavePeopleCount > 0 && !isPass) {
			visibility = View.VISIBLE
			val textView = findViewById<TextView>(R.id.homeworkLavePeopleCountText)
			textView.text =
				context.getString(R.string.homework_graffiti_lave_people_count, lavePeopleCount)
		} else {
			visibility = View.GONE
		}
	}

	fun setupLayout(resourceId: Int) {
		val layoutParams = ConstraintLayout.LayoutParams(
			ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT
		)
		layoutParams.startToStart = resourceId
		layoutParams.topToTop = resourceId
		layoutParams.topMargin = ContentUtils.dpToPx(16.0f)
		// These params replace any set earlier, and their constraints only take effect when the
		// parent is a ConstraintLayout.
		this.layoutParams = layoutParams
	}
}

/*
 * Chooses which of two status icons to show from a HomeworkResult's status string. "Reviewed"
 * shows the reviewed icon, "Review" shows the review icon, and any other status shows neither.
 * setup always makes the frame itself visible, even when both icons end up GONE. setupLayout pins
 * the view to the end of one ConstraintLayout id and places its bottom above the top of a second
 * id.
 */
package org.ixnozo.blackboard.android.support.imageEdit.homework

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.ixravel.logic.model.HomeworkResult
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.utils.ContentUtils

class HomeworkReviewTagView @JvmOverloads constructor(
	context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

	init {
		LayoutInflater.from(context).inflate(R.layout.view_homework_graffiti_review_tag, this, true)
	}

	fun setup(homeworkResult: HomeworkResult) {
		visibility = View.VISIBLE
		// TextUtils.equals accepts a null status, which falls through to the last branch. Every
		// branch sets both icons, so calling setup again with a new status never leaves an icon
		// from the previous call showing.
		if (TextUtils.equals("Reviewed", homeworkResult.status)) {
			val imageView = findViewById<ImageView>(R.id.homeworkGraffitiReviewedIcon)
			imageView.visibility = View.VISIBLE
			val imageView2 = findViewById<ImageView>(R.id.homeworkGraffitiReviewIcon)
			imageView2.visibility = View.GONE
		} else if (TextUtils.equals("Review", homeworkResult.status)) {
			val imageView3 = findViewById<ImageView>(R.id.homeworkGraffitiReviewIcon)
			imageView3.visibility = View.VISIBLE
			val imageView4 = findViewById<ImageView>(R.id.homeworkGraffitiReviewedIcon)
			imageView4.visibility = View.GONE
		} else {
			val imageView5 = findViewById<ImageView>(R.id.homeworkGraffitiReviewedIcon)
			imageView5.visibility = View.GONE
			val imageView6 = findViewById<ImageView>(R.id.homeworkGraffitiReviewIcon)
			imageView6.visibility = View.GONE
		}
	}

	fun setupLayout(resourceId: Int, resourceId2: Int) {
		val layoutParams = ConstraintLayout.LayoutParams(
			ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT
		)
		layoutParams.endToEnd = resourceId
		layoutParams.bottomToTop = resourceId2
		layoutParams.marginEnd = ContentUtils.dpToPx(16.0f)
		layoutParams.bottomMargin = ContentUtils.dpToPx(20.0f)
		// goneBottomMargin keeps the same 20dp gap when the view anchored by resourceId2 is GONE,
		// so the tag does not jump when that anchor hides.
		layoutParams.goneBottomMargin = ContentUtils.dpToPx(20.0f)
		setLayoutParams(layoutParams)
	}
}

/*
 * Inflates a one-line hint view that shows text only when there is some, and can place itself in a
 * ConstraintLayout parent aligned to the bottom of another view.
 */
package org.ixnozo.blackboard.android.support.imageEdit.homework

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import org.ixnozo.blackboard.android.R

class HomeworkHintTextView @JvmOverloads constructor(context: Context,
                                                     attrs: AttributeSet? = null,
                                                     defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.view_homework_graffiti_hint_text, this, true)
    }

    fun setupHintText(hintText: String?) {
        // TextUtils.isEmpty is true for both null and "", so either hides the view with GONE and
        // it takes no space. The text is still assigned.
        visibility = if (TextUtils.isEmpty(hintText)) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.homeworkMenuHintText).text = hintText
    }

    fun setupLayout(topId: Int) {
        // Replaces any existing layout params with ConstraintLayout params at full width and
        // wrap-content height. These only apply when the parent is a ConstraintLayout.
        layoutParams = ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ).also {
            // Aligns this view's bottom edge with the bottom of the view whose id is topId.
            it.bottomToBottom = topId
        }
    }

}

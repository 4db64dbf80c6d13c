/*
 * Binds one appraisal row in a list. It writes the indicator title and name, picks a background
 * drawable for the colour grade, and shows either a score or a grade name in one text view, sized
 * by the grade name's length. It then loads the row icon. The holder records the score view's
 * starting text size once, so each bind can restore it on a reused row.
 */
package org.ixnozo.blackboard.android.features.growth.viewholder

import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.talroro.imageloader.ImageLoader
import com.ixravel.logic.model.AppraisalView
import org.ixnozo.blackboard.android.R

class AppraisalResultViewHolder(itemView: View) : BaseViewHolder(itemView) {

    /**
     * Read once at construction, before any bind changes it, and in pixels, which is why the
     * restore below uses COMPLEX_UNIT_PX rather than SP.
     */
    private val defaultScoreTextSize = itemView.findViewById<TextView>(R.id.tvEvaluationScore).textSize

    fun bindAppraisal(appraisalView: AppraisalView) {
        itemView.findViewById<TextView>(R.id.tvHomeResultTitle).text = appraisalView.indicatorSuffix
        itemView.findViewById<TextView>(R.id.tvHomeResultContent).text = appraisalView.indicatorName
        itemView.findViewById<ImageView>(R.id.ivColorGrade).setBackgroundResource(getGradeBackgroundRes(appraisalView.colorGrade))
        // Type 1 shows a numeric score, type 2 a grade name
        if (appraisalView.type == 1) {
            itemView.findViewById<TextView>(R.id.tvEvaluationScore).text = appraisalView.score.toString()
        } else if (appraisalView.type == 2) {
            itemView.findViewById<TextView>(R.id.tvEvaluationScore).text = appraisalView.gradeName
        }
        // Long names shrink the font to 10sp, and other rows get the layout's original size back.
        if (appraisalView.gradeName.length > 5) {
            itemView.findViewById<TextView>(R.id.tvEvaluationScore).setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
        } else {
            itemView.findViewById<TextView>(R.id.tvEvaluationScore).setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultScoreTextSize)
        }
        // A null icon passes an empty string to the image loader.
        ImageLoader.getInstance().load(itemView.context, appraisalView.icon ?: "", itemView.findViewById<ImageView>(R.id.ivHomeResultLeft))
    }

    /**
     * Grades 1 to 4 map to the matching level drawable, and any other value falls back to level1:
     * 3 gives level3, while 0 or 7 gives level1.
     */
    private fun getGradeBackgroundRes(colorGrage: Int): Int {
        var backgroundRes = R.drawable.shape_homework_evaluation_bg_level1
        when(colorGrage) {
            1 -> backgroundRes = R.drawable.shape_homework_evaluation_bg_level1
            2 -> backgroundRes = R.drawable.shape_homework_evaluation_bg_level2
            3 -> backgroundRes = R.drawable.shape_homework_evaluation_bg_level3
            4 -> backgroundRes = R.drawable.shape_homework_evaluation_bg_level4
        }
        return backgroundRes
    }
}

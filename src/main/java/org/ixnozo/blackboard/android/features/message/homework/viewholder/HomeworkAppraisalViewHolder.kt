/*
 * Fills an appraisal row with a title and content, a background chosen from colorGrade, a score or
 * grade name depending on type, and an icon loaded from its URL. The default score text size is
 * captured once, when the holder is built. Each bind can then restore that size after an earlier
 * row shrank the text for a long grade name.
 */
package org.ixnozo.blackboard.android.features.message.homework.viewholder

import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talroro.imageloader.ImageLoader
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.homework.model.HomeworkAppraisalViewWrapper

class HomeworkAppraisalViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * TextView.textSize is in pixels, which is why the reset below uses COMPLEX_UNIT_PX. It is
     * read before any bind changes the size.
     */
    private val defaultScoreTextSize = itemView.findViewById<TextView>(R.id.tvEvaluationScore).textSize

    fun bind(homeworkAppraisalView: HomeworkAppraisalViewWrapper) {
        val appraisalView = homeworkAppraisalView.appraisalView
        itemView.findViewById<TextView>(R.id.tvHomeResultTitle).text = appraisalView.indicatorSuffix
        itemView.findViewById<TextView>(R.id.tvHomeResultContent).text = appraisalView.indicatorName
        itemView.findViewById<ImageView>(R.id.ivColorGrade).setImageResource(getGradeDrawable(appraisalView.colorGrade))

        if (appraisalView.type == 1) {
            itemView.findViewById<TextView>(R.id.tvEvaluationScore).text = appraisalView.score.toString()
        } else if (appraisalView.type == 2) {
            itemView.findViewById<TextView>(R.id.tvEvaluationScore).text = appraisalView.gradeName
        }

        // Long grade names shown by type 2 use 10sp; every other row gets the layout's size back.
        if (appraisalView.type == 2 && appraisalView.gradeName.length > 5) {
            // For example, a six-character grade name drops to 10sp, while a five-character one
            // keeps the layout size.
            itemView.findViewById<TextView>(R.id.tvEvaluationScore).setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
        } else {
            itemView.findViewById<TextView>(R.id.tvEvaluationScore).setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultScoreTextSize)
        }

        // A null icon is passed as an empty string, so the loader always receives a non-null path.
        ImageLoader.getInstance().load(itemView.getContext(), appraisalView.icon ?: "", itemView.findViewById<ImageView>(R.id.ivHomeResultLeft))
    }

    /**
     * Grades 2 to 4 each get their own background. Grade 1 and any other value, such as 0 or 7,
     * fall back to the level-1 shape.
     */
    private fun getGradeDrawable(grade: Int): Int {
        return when (grade) {
            2 -> R.drawable.shape_homework_evaluation_bg_level2
            3 -> R.drawable.shape_homework_evaluation_bg_level3
            4 -> R.drawable.shape_homework_evaluation_bg_level4
            else -> R.drawable.shape_homework_evaluation_bg_level1
        }
    }
}

/*
 * Binds one appraisal entry to a list row: title, content, a grade-coloured badge, a score or
 * grade label and an icon. The label's layout text size is captured once at construction, so each
 * bind can shrink it for long grade names or put it back.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.viewholder

import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.talroro.imageloader.ImageLoader

import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.punchcard.model.PunchAppraisalData

class PunchAppraisalViewHolder(
    itemView: View
) : RecyclerView.ViewHolder(itemView) {

    /**
     * Stored in pixels before any bind changes it; the else branch below restores it because a
     * recycled row may still be at 10sp.
     */
    private val defaultScoreTextSize = itemView.findViewById<TextView>(R.id.tvEvaluationScore).textSize

    fun bindAppraisal(punchCardAppraisalView: PunchAppraisalData) {
        val appraisalView = punchCardAppraisalView.appraisalView
        itemView.findViewById<TextView>(R.id.tvHomeResultTitle).text =
            appraisalView.indicatorSuffix
        itemView.findViewById<TextView>(R.id.tvHomeResultContent).text =
            appraisalView.indicatorName
        itemView.findViewById<ImageView>(R.id.ivColorGrade)
            .setImageResource(colorGradeDrawable(appraisalView.colorGrade))
        // 按评语类型设置显示文本：1 = 分数、2 = 等级
        when (appraisalView.type) {
            // Types other than 1 and 2 leave the label text unchanged.
            1 -> itemView.findViewById<TextView>(R.id.tvEvaluationScore).text =
                appraisalView.score.toString()

            2 -> itemView.findViewById<TextView>(R.id.tvEvaluationScore).text =
                appraisalView.gradeName
        }
        // 等级名过长时缩小字号
        if (appraisalView.type == 2 && appraisalView.gradeName.length > 5) {
            itemView.findViewById<TextView>(R.id.tvEvaluationScore).setTextSize(
                TypedValue.COMPLEX_UNIT_SP,
                10f
            )
        } else {
            itemView.findViewById<TextView>(R.id.tvEvaluationScore).setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                defaultScoreTextSize
            )
        }
        // A null icon goes to the loader as an empty string.
        ImageLoader.getInstance().load(
            itemView.context,
            appraisalView.icon ?: "",
            itemView.findViewById(R.id.ivHomeResultLeft)
        )
    }

    /**
     * Grades 1 to 4 pick their own background; any other value, such as 0 or 5, uses the level 1
     * background.
     */
    private fun colorGradeDrawable(colorGrade: Int): Int = when (colorGrade) {
        1 -> R.drawable.shape_homework_evaluation_bg_level1
        2 -> R.drawable.shape_homework_evaluation_bg_level2
        3 -> R.drawable.shape_homework_evaluation_bg_level3
        4 -> R.drawable.shape_homework_evaluation_bg_level4
        else -> R.drawable.shape_homework_evaluation_bg_level1
    }
}

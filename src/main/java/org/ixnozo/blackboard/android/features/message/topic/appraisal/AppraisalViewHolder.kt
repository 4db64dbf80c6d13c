/*
 * Fills one appraisal row from an AppraisalViewItem each time the list binds it. The holder
 * remembers the score text's layout size once. Each bind then either shrinks that text for a long
 * grade name or puts the remembered size back, so a recycled row never keeps another row's size.
 */
package org.ixnozo.blackboard.android.features.message.topic.appraisal

import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talroro.imageloader.ImageLoader
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.topic.item2.AppraisalViewItem

/**
 * One appraisal row on a topic: title, content, grade colour, score (type 1) or grade name (type 2), and icon.
 */
class AppraisalViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * TextView.textSize reports pixels, which is why the reset below uses COMPLEX_UNIT_PX.
     */
    private val defaultScoreTextSize = itemView.findViewById<TextView>(R.id.tvEvaluationScore).textSize

    fun bindAppraisalView(item: AppraisalViewItem) {
        val appraisalView = item.appraisalView
        itemView.findViewById<TextView>(R.id.tvHomeResultTitle).text = appraisalView.indicatorSuffix
        itemView.findViewById<TextView>(R.id.tvHomeResultContent).text = appraisalView.indicatorName
        // Grades 2 to 4 each have their own background; 1 and every other value, such as 0, fall
        // back to the level 1 shape.
        itemView.findViewById<ImageView>(R.id.ivColorGrade).setImageResource(
            when (appraisalView.colorGrade) {
                2 -> R.drawable.shape_homework_evaluation_bg_level2
                3 -> R.drawable.shape_homework_evaluation_bg_level3
                4 -> R.drawable.shape_homework_evaluation_bg_level4
                else -> R.drawable.shape_homework_evaluation_bg_level1
            })
        val score = itemView.findViewById<TextView>(R.id.tvEvaluationScore)
        when (appraisalView.type) {
            1 -> score.text = appraisalView.score.toString()
            2 -> score.text = appraisalView.gradeName
        }
        // Example: a type 2 row with grade name "Excellent" (9 characters) gets 10sp, while "Good"
        // or any type 1 score gets the default size back.
        if (appraisalView.type == 2 && appraisalView.gradeName.length > 5) {
            score.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
        } else {
            score.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultScoreTextSize)
        }
        ImageLoader.getInstance().load(itemView.context, appraisalView.icon ?: "", itemView.findViewById(R.id.ivHomeResultLeft))
    }
}

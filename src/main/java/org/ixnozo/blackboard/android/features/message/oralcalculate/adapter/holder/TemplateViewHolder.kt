/*
 * Binds a weekly template row. The title is built from the template name and week, the row gets an
 * accessibility description, and a single click opens WeeklyTemplateDetailActivity with the
 * template and true.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.adapter.holder

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import com.ixravel.logic.model.oralcalculation.OralCalculationTemplate
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.ext.ViewClickHelper
import org.ixnozo.blackboard.android.features.message.common.helper.AccessibilityHelper
import org.ixnozo.blackboard.android.features.message.oralcalculate.activity.WeeklyTemplateDetailActivity

class TemplateViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * The click handler reads this field when the click happens, so it always opens the template
     * bound most recently.
     */
    private lateinit var template: OralCalculationTemplate

    fun bind(bean: OralCalculationTemplate) {
        template = bean
        itemView.findViewById<TextView>(R.id.tv_title).text = itemView.context.getString(R.string.period_pdf_name,template.name,template.getWeek())
        AccessibilityHelper.setDescriptionFromRes(itemView, R.string.pdf_click_20135_1)
        ViewClickHelper.onSingleClick(itemView) {
            WeeklyTemplateDetailActivity.start(itemView.context, template, true)
        }
    }

}

/*
 * Fills a punch summary row with three fixed labels and the matching counts from
 * PunchPersonalDetailData: punched days, unpunched days and total punch count. bind rewrites all
 * six texts every time, so a recycled holder keeps nothing from its previous item.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.viewholder

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixravel.logic.model.punch.PunchPersonalDetailData

import org.ixnozo.blackboard.android.R

/**
 * Shows a member's punched, unpunched and total punch counts.
 */
class PersonalDetailViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private var detailData : PunchPersonalDetailData? = null

    fun bind(bean: PunchPersonalDetailData) {
        val resources = itemView.context.resources
        detailData = bean
        // getText returns a CharSequence that keeps any styling defined in the string resource,
        // which getString would drop.
        itemView.findViewById<TextView>(R.id.dayPunchCardTv).text = resources.getText(R.string.punch_personal_detail_punch_day)
        itemView.findViewById<TextView>(R.id.dayUnPunchCardTv).text = resources.getText(R.string.punch_personal_detail_un_punch_day)
        itemView.findViewById<TextView>(R.id.dayResultTv).text = resources.getText(R.string.punch_card_result_total_number_result)
        // The counts are shown in their plain toString form, with no unit or plural text added.
        itemView.findViewById<TextView>(R.id.dayPunchCardContentTv).text = bean.punchedDays.toString()
        itemView.findViewById<TextView>(R.id.dayUnPunchCardContentTv).text= bean.unPunchedDays.toString()
        itemView.findViewById<TextView>(R.id.dayResultContentTv).text = bean.totalPunchCount.toString()
    }
}

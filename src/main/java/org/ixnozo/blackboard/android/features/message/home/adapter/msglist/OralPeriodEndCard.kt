/*
 * Binds the card for an oral-calculation period that has ended (view type 604). In place of a
 * remaining count, it shows the result count and a button to publish again. convert runs the base
 * binding, then fills its views only for a non-null item. The card click in trackMessageClick
 * opens the same detail screen as the open-period card, unless the message is pending schedule.
 */
package org.ixnozo.blackboard.android.features.message.home.adapter.msglist

import android.app.Activity
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.oralcalculate.activity.OralWeeklyTemplateListActivity
import org.ixnozo.blackboard.android.features.message.oralcalculate.activity.PeriodOralCalculationDetailActivity
import org.ixnozo.blackboard.android.utils.DateUtils

@com.chad.library.adapter.base.annotation.ItemProviderTag(viewType = 604, layout = R.layout.item_msg_card_oral_calculation_period_end)
class OralPeriodEndCard : MessageCardAdapter() {

    override fun setupTitle(data: Message, holder: BaseViewHolder?) {
        val title: String = DateUtils.formatPracticeRange(data.oralCalculation?.deliveryTime ?: 0, data.oralCalculation?.endTime ?: 0)
        bindTitle(title, data.category, holder)
    }

    override fun convert(holder: BaseViewHolder?, item: Message?, position: Int) {
        super.convert(holder, item, position)
        if (item != null) {
            //已接收到内容
            holder?.setGone(R.id.ll_data, true)
            holder?.setGone(R.id.tv_miss, false)
            holder?.setGone(2131298520, false)
            holder?.setGone(R.id.tv_commit_count_title, true)
            holder?.setGone(R.id.tv_commit_count, true)
            holder?.getView<TextView>(R.id.tv_commit_count_title)?.setText(R.string.punch_result_count_1)
            // Shows resultCnt, or 0 when the receipt, its period item or the count is missing.
            holder?.getView<TextView>(R.id.tv_commit_count)?.text = item.receipt?.oralPeriodItem?.resultCnt?.toString() ?: "0"
            holder?.getView<TextView>(R.id.tv_view_result)?.setText(R.string.punch_publish_again)
            // This button leads to the weekly template list, not to the detail screen that the
            // card click opens.
            holder?.getView<TextView>(R.id.tv_view_result)?.setOnClickListener { view ->
                EventDispatcher.trackViewClick(view)
                OralWeeklyTemplateListActivity.launch(mContext as Activity)
            }
            holder?.getView<TextView>(R.id.tv_survey_end)?.setText(R.string.exercise_detail_end_title)
        }
    }

    /**
     * 跳转详情
     */
    override fun trackMessageClick(message: Message) {
        // Base tracking runs before navigation, and mContext must be an Activity for the launch.
        super.trackMessageClick(message)
        if (!isPendingSchedule(message)) {
            PeriodOralCalculationDetailActivity.launch(mContext as Activity, message)
        }
    }
}

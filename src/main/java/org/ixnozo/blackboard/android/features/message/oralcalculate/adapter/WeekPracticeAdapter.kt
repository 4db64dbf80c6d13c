/*
 * Lists weekly practice templates, each with a week number, name, description, count line and go
 * button, plus a tag marking one template as last practised. Two modes share the layout. Outside
 * practice mode the tag follows each template's isLast flag and the button reads as a selection.
 * In practice mode the tag follows a template id kept in AppPreferences. A click on the row or the
 * button goes to handleClick, which notifies the listener and, in practice mode, stores the
 * clicked id and redraws so the tag moves.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.adapter

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.oralcalculation.OralCalculationTemplate
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.common.helper.AccessibilityHelper
import org.ixnozo.blackboard.android.utils.AppPreferences

class WeekPracticeAdapter() :
    EmptyStateAdapter<OralCalculationTemplate>(R.layout.week_practice_item_layout) {

    private var listener: OnTemplateClickListener? = null
    private var practiceMode = false

    /**
     * Starts from the stored last-practised id so the tag carries over between sessions; only
     * handleClick changes it afterwards.
     */
    private var selectedTemplateId: String?

    init {
        selectedTemplateId = AppPreferences.getInstance().lastTimePractice
    }

    fun setListener(listener: OnTemplateClickListener?) {
        this.listener = listener
    }

    /**
     * Only stores the flag. Rows pick it up on their next bind, since no redraw is requested here.
     */
    fun setPracticeMode(practiceMode: Boolean) {
        this.practiceMode = practiceMode
    }

    override fun convert(helper: BaseViewHolder?, item: OralCalculationTemplate?) {
        if (helper == null || item == null) return
        helper.getView<TextView>(R.id.tv_number_week).text = item.week.toString()
        helper.getView<TextView>(R.id.tv_introduction).text = item.name
        val tvTag = helper.getView<TextView>(R.id.tv_tag)
        if (item.isLast) {
            tvTag.visibility = View.VISIBLE
            tvTag.text = mContext.getString(R.string.last_time_to_practice_desc)
        } else {
            tvTag.visibility = View.GONE
        }
        // In practice mode the tag marks the template picked last instead
        if (practiceMode && !TextUtils.isEmpty(selectedTemplateId)) {
            // For example, with the stored id t1, the row whose id is t1 shows the tag and every
            // other row hides it, even one with isLast set.
            if (selectedTemplateId == item.id) {
                tvTag.visibility = View.VISIBLE
                tvTag.text = mContext.getString(R.string.last_time_to_practice_desc)
            } else {
                tvTag.visibility = View.GONE

            }
        }
        val tvCommit = helper.getView<TextView>(R.id.tv_go)
        tvCommit.text = mContext.getString(if (practiceMode) R.string.week_practice_go_button_desc else R.string.selection)
        AccessibilityHelper.setDescriptionFromRes(tvCommit, R.string.go_practice_20110_28)
        tvCommit.setOnClickListener { view ->
            EventDispatcher.trackClick(view)
            handleClick(helper, item)
        }
        helper.itemView.setOnClickListener { view ->
            EventDispatcher.trackClick(view)
            handleClick(helper, item)
        }
        helper.getView<TextView>(R.id.tv_class).text = item.description
        val tvFinish = helper.getView<TextView>(R.id.tv_finish)
        if (practiceMode) {
            tvFinish.text = item.clickTimes.toString() + mContext.getString(R.string.week_practice_finish_string)
        } else {
            tvFinish.text = item.usedTimes.toString() + mContext.getString(R.string.week_practice_finish_string2)
        }
    }

    private fun handleClick(helper: BaseViewHolder?, item: OralCalculationTemplate?) {
        val listener = this.listener
        // Nothing is stored or redrawn when no listener is set. When one is set, it runs before
        // the id is saved.
        if (listener != null) {
            listener.onClick(helper, item)
            if (practiceMode) {
                AppPreferences.getInstance().setLastTimePractice(item?.id)
                selectedTemplateId = item?.id
                notifyDataSetChanged()
            }
        }
    }


    interface OnTemplateClickListener {
        fun onClick(helper: BaseViewHolder?, item: OralCalculationTemplate?)
    }
}

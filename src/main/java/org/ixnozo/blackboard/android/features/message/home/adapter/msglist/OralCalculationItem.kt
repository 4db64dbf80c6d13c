/*
 * Binds oral calculation cards and routes their clicks. The base binding runs first. Then the
 * action label follows participation, the action layout is hidden where isMineOrObserver is true,
 * and the end and do-not-disturb views are always hidden. The deadline shows an ended text or a
 * formatted cutoff, and the action button and both statistic views all go through
 * trackMessageClick.
 */
package org.ixnozo.blackboard.android.features.message.home.adapter.msglist

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.oralcalculate.activity.OralCalculationDetailActivity
import org.ixnozo.blackboard.android.utils.DateUtils

open class OralCalculationItem : MessageCardAdapter() {

    override fun formatCreateDate(createDate: String) = mContext.getString(R.string.oral_calculation_title, createDate)

    override fun convert(holder: BaseViewHolder?, message: Message?, position: Int) {

        super.convert(holder, message, position)

        if (message != null) {


            val left = holder?.getView<TextView>(R.id.left_statistic)


            val right = holder?.getView<TextView>(R.id.right_statistic)

            val tvAction = holder?.getView<TextView>(R.id.tv_action)
            val tvActionStatus = holder?.getView<TextView>(R.id.tv_action_status)
            // Participants get a continue label, with the status slot kept but invisible. Others
            // get the not-participated status and a join label.
            if (message.isParticipate) {
                tvActionStatus?.visibility = View.INVISIBLE
                tvAction?.setText(R.string.punch_participate_continue)
            } else {
                tvActionStatus?.visibility = View.VISIBLE
                tvActionStatus?.setText(R.string.msg_un_participate)
                tvAction?.setText(R.string.msg_go_to_participate)
            }
            tvAction?.setOnClickListener(OralActionListener(message,this@OralCalculationItem,holder,message))

            holder?.setGone(R.id.layout_action,!isMineOrObserver(message))

            holder?.setGone(R.id.tv_end,false)
            holder?.setGone(org.ixnozo.blackboard.android.R.id.tv_not_disturb,false)

            left?.setOnClickListener(OralLeftStatListener(message,this@OralCalculationItem,holder,message))
            right?.setOnClickListener(OralRightStatListener(message,this@OralCalculationItem,holder,message))

            // Counts as ended only for a positive expiry in the past: an expiry of 1000 with now
            // at 2000 is ended, while an expiry of 0 never is.
            val deadline = message.messageExpireTime > 0 && message.messageExpireTime < System.currentTimeMillis()

            holder?.getView<TextView>(R.id.tv_deadline)?.text = if (deadline) mContext.getString(R.string.homework_end_1) else DateUtils.formatDeadlineCutoff(message.messageExpireTime)

        }
    }
    override fun trackMessageClick(message: Message) {
        super.trackMessageClick(message)
        if (!isPendingSchedule(message))
            // Pending scheduled messages open nothing, and here mContext is passed without an
            // Activity cast.
            OralCalculationDetailActivity.start(mContext, message)
    }
}

/*
 * Renders message-list cards of view type 301 for punch cards still running, using the
 * item_msg_card_process layout. convert binds the title, a ranking shortcut and a progress bar.
 * When the message carries a receipt item, it also binds an action area whose text, status line
 * and click target depend on the viewer role and on today's punch status. Mine or observer viewers
 * get a remind or today-statistics button wired to StatisticsClickListener. Other viewers get a
 * punch button wired to PunchClickListener. Cards that are not Needless also list today's
 * participants through AvatarImageLoader, and each helper receives this provider for its context
 * or click handling.
 */
package org.ixnozo.blackboard.android.features.message.home.adapter.msglist

import android.app.Activity
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.common.module.skin.SkinResources
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.Message
import com.ixravel.logic.model.PunchReceipt
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.punchcard.activity.PunchCardHomeActivity
import org.ixnozo.blackboard.android.features.message.punchcard.album.PunchCardActions
import org.ixnozo.blackboard.android.ui.widget.commom.MultiAvatarVIew
import org.ixnozo.blackboard.android.utils.ContentUtils

/**
 * 进行中的打卡
 */
@com.chad.library.adapter.base.annotation.ItemProviderTag(viewType = 301, layout = R.layout.item_msg_card_process)
class PunchProcessCardProvider : MessageCardAdapter() {

    override fun convert(helper: BaseViewHolder?, item: Message?, position: Int) {
        super.convert(helper, item, position)

        item?.let { message ->
            helper?.setGone(R.id.layout_statistic, false)

            val tvRank = helper?.getView<TextView>(R.id.tv_rank)
            // The ranking link follows the same rule as its listener: visible only for mine or
            // observer viewers when the message is not pending schedule.
            tvRank?.visibility = if (isMineOrObserver(message) && !isPendingSchedule(message)) View.VISIBLE else View.GONE

            if (isMineOrObserver(message) && !isPendingSchedule(message)) {
                tvRank?.setOnClickListener { view ->
                    EventDispatcher.onViewClick(view)
                    val activity = ContentUtils.getActivity(mContext)
                    PunchCardHomeActivity.start(activity, message, "INIT_PUNCH_CARD_RANKING")
                }
            }

            val tvPunchTitle = helper?.getView<TextView>(R.id.tv_title)
            tvPunchTitle?.text = PunchCardActions.getPunchcardTitle(message)

            val progressBar = helper?.getView<ProgressBar>(R.id.progress_bar)
            progressBar?.progressDrawable = SkinResources.current().getDrawable(R.drawable.bg_msg_card_progress)

            val tvRemainTime = helper?.getView<TextView>(R.id.tv_remain_time)
            val tvAction = helper?.getView<TextView>(R.id.tv_action)

            val punchCardItem = message.receipt?.punchCardItem
            // Participants are hidden first and shown again only in the branch that is not
            // Needless, so a reused holder never keeps an old strip.
            helper?.setGone(R.id.participator, false)
            if (punchCardItem != null) {
                tvRemainTime?.text = PunchCardActions.getRemainTimeText(message)
                // Progress is a whole-number percentage capped at 98, and a zero total gives 0
                // instead of dividing by zero. For example, 3 of 10 days gives 30, 1 of 3 gives 33
                // and 10 of 10 gives 98.
                progressBar?.progress = if (punchCardItem.totalNatureDay == 0) 0 else Math.min(punchCardItem.passNatureDay * 100 / punchCardItem.totalNatureDay, 98)

                val tvActionStatus = helper?.getView<TextView>(R.id.tv_action_status)

                helper?.setGone(R.id.layout_action, true)

                // A Needless receipt keeps the status line's space but hides it. The action text
                // is plain, unstyled and not clickable.
                if (punchCardItem.status == PunchReceipt.PunchReceiptStatus.Needless) {
                    tvActionStatus?.visibility = View.INVISIBLE
                    tvAction?.background = null
                    tvAction?.setText(R.string.punch_not_need)
                    tvAction?.setTextColor(SkinResources.current().getColor(R.color.com_title_color))
                    tvAction?.setOnClickListener(null)
                } else {
                    helper?.setGone(R.id.participator, true)
                    val multiAvatar = helper?.getView<MultiAvatarVIew>(R.id.participator)

                    multiAvatar?.let {
                        // setImages may return null, and then no loader is bound. The loader gets
                        // this provider so it can reach mContext.
                        it.setImages(punchCardItem.todayJoinUsers)?.bindImages(AvatarImageLoader(
                                tvRemainTime, progressBar, tvAction, this, helper, message))
                    }

                    tvAction?.background = SkinResources.current().getDrawable(R.drawable.bg_yellow_normal_button_selector)
                    tvAction?.setTextColor(SkinResources.current().getColor(R.color.color_yellow_button_selector))

                    if (isMineOrObserver(message)) {
                        // For example, 30 needed joins with 25 done today leaves 5. The status
                        // then shows that count and the button reads remind. At zero or below, the
                        // button reads today's statistics and the status is hidden.
                        val unpunched = punchCardItem.totalNeedJoinCount - punchCardItem.todayJoinCount
                        if (unpunched > 0) {
                            tvActionStatus?.visibility = View.VISIBLE
                            tvActionStatus?.text = mContext.getString(R.string.msg_un_punch_today_count, unpunched)
                            tvAction?.setText(R.string.notice_remind)
                        } else {
                            tvActionStatus?.visibility = View.INVISIBLE
                            tvAction?.setText(R.string.msg_today_statistic)
                        }

                        tvAction?.setOnClickListener(StatisticsClickListener(tvRemainTime,progressBar,tvAction,this,helper,message))
                    } else {
                        // For other viewers, a Punched status offers to continue punching. Any
                        // other status shows the not-punched-today line and a go-to-punch button.
                        if (punchCardItem.status == PunchReceipt.PunchReceiptStatus.Punched) {
                            tvActionStatus?.visibility = View.INVISIBLE
                            tvAction?.setText(R.string.msg_continue_punch)
                        } else {
                            tvActionStatus?.visibility = View.VISIBLE
                            tvActionStatus?.setText(R.string.msg_un_punch_today)
                            tvAction?.setText(R.string.msg_go_to_punch)
                        }

                        tvAction?.setOnClickListener(PunchClickListener(tvRemainTime,progressBar,tvAction,this,helper,message))
                    }
                }
            }
            // 没有打卡回执或操作按钮时显示剩余天数
            if (punchCardItem == null || tvAction == null) {
                // When a receipt exists but the action view is missing, this replaces the text
                // from getRemainTimeText with the lastDays form.
                tvRemainTime?.text = mContext.getString(R.string.msg_remain_time, message.punchcard.lastDays)
                tvAction?.setText(R.string.notice_remind)
            }
        }
    }

    /**
     * Same as the ended card: the click is reported through the base class, then the home screen
     * opens unless the message is pending schedule. mContext must be an Activity.
     */
    override fun trackMessageClick(message: Message) {
        super.trackMessageClick(message)
        if (!isPendingSchedule(message)) {
            PunchCardHomeActivity.start(mContext as Activity, message)
        }
    }
}

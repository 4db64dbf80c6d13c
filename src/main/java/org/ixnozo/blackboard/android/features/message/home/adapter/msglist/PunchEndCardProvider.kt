/*
 * Renders message-list cards of view type 302 for punch cards that have ended, using the
 * item_msg_card_punch_end layout. convert first lets the base adapter bind the shared card parts,
 * then branches on isMineOrObserver. That flag picks the labels and figures and decides which
 * ranking, statistics, progress and resend controls are shown and wired. Statistic taps start
 * screens from inline lambdas, while the progress and send-again buttons use ProgressClickListener
 * and ResendClickListener, which get this provider for its context. Whole-card taps go through
 * trackMessageClick.
 */
package org.ixnozo.blackboard.android.features.message.home.adapter.msglist

import android.app.Activity
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.common.module.skin.SkinResources
import com.ixravel.coremedia.core.AndroidUtilities
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.punchcard.activity.PunchCardHomeActivity
import org.ixnozo.blackboard.android.features.message.punchcard.activity.PunchStatisticsActivity
import org.ixnozo.blackboard.android.features.message.punchcard.album.PunchCardActions
import org.ixnozo.blackboard.android.utils.ContentUtils

/**
 * 结束以后的打卡类型
 */
@com.chad.library.adapter.base.annotation.ItemProviderTag(viewType = 302, layout = R.layout.item_msg_card_punch_end)
class PunchEndCardProvider : MessageCardAdapter() {

    override fun convert(helper: BaseViewHolder?, item: Message?, position: Int) {
        super.convert(helper, item, position)

        item?.let { message ->
            val mineOrObserver = isMineOrObserver(message)

            // setGone takes a visible flag. The statistic row and the good button show only when
            // the viewer is mine or observer and the message is not pending schedule. Otherwise
            // they are removed from the layout.
            helper?.setGone(R.id.layout_statistic, mineOrObserver && !isPendingSchedule(message))
            helper?.setGone(R.id.btn_good, mineOrObserver && !isPendingSchedule(message))

            val leftStatistic = helper?.getView<TextView>(R.id.left_statistic)
            val rightStatistic = helper?.getView<TextView>(R.id.right_statistic)
            // 左边排名
            leftStatistic?.setText(R.string.punch_ranking)
            val rankDrawable = SkinResources.current().getDrawable(R.drawable.icon_16px_rank)
            // setCompoundDrawables draws a drawable at its current bounds, so each icon gets its
            // intrinsic size first; without this it would draw with zero size.
            rankDrawable.setBounds(0, 0, rankDrawable.getIntrinsicWidth(), rankDrawable.getIntrinsicHeight())
            leftStatistic?.setCompoundDrawables(rankDrawable, null, null, null)
            // 右边统计图标
            rightStatistic?.setText(R.string.punch_statistics)
            val pieDrawable = SkinResources.current().getDrawable(R.drawable.icon_16px_pie)
            pieDrawable.setBounds(0, 0, pieDrawable.getIntrinsicWidth(), pieDrawable.getIntrinsicHeight())
            rightStatistic?.setCompoundDrawables(pieDrawable, null, null, null)

            // Listeners are attached only for mine or observer viewers. Only in that case can the
            // statistic row be visible.
            if (mineOrObserver) {
                leftStatistic?.setOnClickListener { v ->
                    EventDispatcher.onViewClick(v)
                    val activity = ContentUtils.getActivity(mContext)
                    PunchCardHomeActivity.start(activity, message, "INIT_PUNCH_CARD_RANKING")
                }

                rightStatistic?.setOnClickListener { v ->
                    EventDispatcher.onViewClick(v)
                    // Remaining days from PunchCardActions go to the statistics screen with the
                    // fixed arguments 5 and 0L. The in-progress card's StatisticsClickListener
                    // passes 7 and the card's end time in those positions instead.
                    val count = PunchCardActions.getRemainDays(message)
                    PunchStatisticsActivity.start(mContext, message.punchcard.id, 5, 0L, count)
                }
            }

            // Mine or observer viewers see the full-attendance and class-progress labels. Other
            // viewers see the shared-day and my-progress labels.
            helper?.getView<TextView>(R.id.tv_data_desc1)?.setText(if (mineOrObserver) {
                R.string.punch_full_attendance_count
            } else {
                R.string.punch_share_day_count
            })

            helper?.getView<TextView>(R.id.tv_data_desc2)?.setText(R.string.punch_result_count_1)

            helper?.getView<TextView>(R.id.tv_view_progress)?.setText(if (mineOrObserver) {
                R.string.punch_view_class_progress
            } else {
                R.string.punch_view_my_progress
            })


            helper?.getView<TextView>(R.id.tv_data1)?.setTypeface(AndroidUtilities.getNumberTypeFace())
            helper?.getView<TextView>(R.id.tv_data2)?.setTypeface(AndroidUtilities.getNumberTypeFace())

            with(message.punchcard) {
                // The figures, the progress listener and the resend button are bound only when the
                // punch card has a result. When result is null this whole block is skipped.
                result?.run {
                    // For example, a mine or observer viewer with 12 joined persons out of 30
                    // family members sees 12/30. Any other viewer with 4 joined days out of 7 sees
                    // 4/7.
                    helper?.getView<TextView>(R.id.tv_data1)?.setText("${if (mineOrObserver) {
                        "${joinPersons}/${totalFamilyCount}"
                    } else {
                        "${joinDays}/${totalDays}"
                    }}")

                    helper?.getView<TextView>(R.id.tv_data2)?.setText("${resultNumber}")


                    helper?.getView<TextView>(R.id.tv_view_progress)?.setOnClickListener(
                            ProgressClickListener(mineOrObserver, this@PunchEndCardProvider, message, helper))

                    // The send-again button shows only for mine or observer viewers, but its
                    // listener is attached either way.
                    helper?.setGone(R.id.tv_send_again, mineOrObserver)

                    helper?.getView<TextView>(R.id.tv_send_again)?.setOnClickListener(
                            ResendClickListener(mineOrObserver, this@PunchEndCardProvider, message, helper))
                }
            }
        }
    }

    /**
     * The click is first reported through the base class. The punch card home screen then opens
     * unless the message is pending schedule. The cast requires mContext to be an Activity.
     */
    override fun trackMessageClick(message: Message) {
        super.trackMessageClick(message)
        if (!isPendingSchedule(message)) {
            PunchCardHomeActivity.start(mContext as Activity, message)
        }
    }
}

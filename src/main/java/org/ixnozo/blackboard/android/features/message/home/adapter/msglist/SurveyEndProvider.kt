/*
 * Binds view type 305, the card for a finished vote, and routes taps on it to the survey screens.
 * After MessageCardAdapter's binding and setContentText, convert picks one of three layouts from
 * isMineOrObserver and isParticipate. The author or an observer sees a feedbacked/total count and
 * a button that opens ReleaseMessageDialog. A participant gets a result button that goes through
 * trackMessageClick. Anyone else has ll_data hidden and tv_miss shown. Subclasses may override
 * trackMessageClick again.
 */
package org.ixnozo.blackboard.android.features.message.home.adapter.msglist

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.annotation.ItemProviderTag
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.survey.activity.SurveyActivity
import org.ixnozo.blackboard.android.features.message.survey.activity.SurveyDetailActivity
import org.ixnozo.blackboard.android.features.message.survey.activity.SurveyResultActivity
import org.ixnozo.blackboard.android.ui.dialog.ReleaseMessageDialog

/**
 * 投票结束
 */
@ItemProviderTag(viewType = 305, layout = R.layout.item_msg_card_survey_end)
open class SurveyEndProvider : MessageCardAdapter() {

    override fun convert(holder: BaseViewHolder?, item: Message?, position: Int) {
        super.convert(holder, item, position)

        if (item != null) {
            setContentText(item, holder)
            /**
             * 作者是本人
             */
            if (isMineOrObserver(item)) {
                // Author or observer: ll_data and both commit-count views are VISIBLE, and tv_miss
                // and tv_delete are GONE.
                holder?.setGone(R.id.ll_data, true)
                holder?.setGone(R.id.tv_miss, false)
                holder?.setGone(R.id.tv_delete, false)
                holder?.setGone(R.id.tv_commit_count_title, true)
                holder?.setGone(R.id.tv_commit_count, true)

                holder?.getView<TextView>(R.id.tv_commit_count)?.let {
                    // Shown as feedbacked/total; for example, 3 answers out of 10 gives "3/10",
                    // and a message with no receipt shows "0/0".
                    val receipt = item.receipt
                    val text = receipt?.let {
                        "${it.feedbacked}/${it.total}"
                    } ?: "0/0"
                    it.text = text
                }


                holder?.getView<TextView>(R.id.tv_view_result)?.let {
                    it.setText(R.string.punch_publish_again)
                }
                holder?.getView<TextView>(R.id.tv_view_result)?.let {
                    // A tap logs the click and opens ReleaseMessageDialog.launchSend with this
                    // message and request code 444, under the punch_publish_again label set above.
                    it.setOnClickListener {
                        EventDispatcher.trackViewClick(it)
                        ReleaseMessageDialog.launchSend(mContext, 4, 2, message = item, reqCode = 444)
                    }
                }
            }
            /**
             * 非作者本人
             */
            else {
                /**
                 * 非作者且已经参与看结果
                 */
                if (item.isParticipate) {
                    holder?.setGone(R.id.ll_data, true)
                    holder?.setGone(R.id.tv_miss, false)
                    holder?.setGone(R.id.tv_delete, true)

                    // INVISIBLE rather than GONE hides the commit-count views from participants
                    // but keeps their space in the layout.
                    holder?.getView<View>(R.id.tv_commit_count_title)?.visibility = View.INVISIBLE
                    holder?.getView<View>(R.id.tv_commit_count)?.visibility = View.INVISIBLE


                    holder?.getView<TextView>(R.id.tv_view_result)?.let {
                        it.setText(R.string.survey_my_result)
                    }

                    holder?.getView<TextView>(R.id.tv_view_result)?.let {
                        // For a participant, the result button goes through trackMessageClick,
                        // which opens SurveyActivity for a SURVEY_MESSAGE that has a sender.
                        it.setOnClickListener {
                            EventDispatcher.trackViewClick(it)
                            trackMessageClick(item)
                        }
                    }
                }
                /**
                 * 需要隐藏已经参与的人员信息
                 */
                else {

                    // Neither author nor participant: ll_data is hidden but keeps its space, and
                    // tv_miss is shown.
                    holder?.getView<View>(R.id.ll_data)?.visibility = View.INVISIBLE
                    holder?.setGone(R.id.tv_miss, true)
                }

            }
        }
    }

    /**
     * Runs the base click handling first, then stops for a message that isPendingSchedule reports.
     * A SURVEY_MESSAGE opens SurveyResultActivity for its author or an observer, and otherwise
     * SurveyActivity when a sender exists. A SURVEY opens SurveyDetailActivity, and any other
     * category gets only the base handling.
     */
    override fun trackMessageClick(message: Message) {
        super.trackMessageClick(message)
        if (isPendingSchedule(message)) return
        if (message.category == Message.Category.SURVEY_MESSAGE) {
            if (isMineOrObserver(message)) {
                SurveyResultActivity.start(mContext,message, message.survey, message.createTime,
                        message.sender!!.displayName, true)
            } else if (message.sender != null) {
                SurveyActivity.start(mContext,message)
            }
        } else if (message.category == Message.Category.SURVEY) {
            // The cast requires mContext to be an Activity; any other Context throws
            // ClassCastException here.
            SurveyDetailActivity.start(mContext as Activity, message)
        }
    }
}

/*
 * Binds view type 304, an open vote card, and routes taps to the survey screens. After
 * MessageCardAdapter's binding and setContentText, convert fills a count line, the avatars of
 * users who joined, and the done and action rows. It chooses each of these from whether the viewer
 * is the author or an observer (isMineOrObserver) and whether they took part (isParticipate). The
 * action button and trackMessageClick lead to SurveyActivity or SurveyResultActivity.
 */
package org.ixnozo.blackboard.android.features.message.home.adapter.msglist

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.annotation.ItemProviderTag
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.common.helper.MessageUiFieldHelper
import org.ixnozo.blackboard.android.features.message.survey.activity.SurveyActivity
import org.ixnozo.blackboard.android.features.message.survey.activity.SurveyDetailActivity
import org.ixnozo.blackboard.android.features.message.survey.activity.SurveyResultActivity
import org.ixnozo.blackboard.android.ui.widget.commom.ImageLoader
import org.ixnozo.blackboard.android.ui.widget.commom.MultiAvatarVIew
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils

/**
 * 投票
 */
@ItemProviderTag(viewType = 304, layout = R.layout.item_msg_card_survey)
open class SurveyProvider : MessageCardAdapter() {

    override fun convert(holder: BaseViewHolder?, item: Message?, position: Int) {
        super.convert(holder, item, position)
        if (item != null) {
            setContentText(item, holder)
            /** commit count for the sender, question count otherwise */
            holder?.getView<TextView>(R.id.tv_commit_count)?.let {
                // The author or an observer sees the receipt's feedbacked count, and others see
                // surveyV2.replyCount; a missing value is formatted as the string "0".
                it.text =  if(isMineOrObserver(item)) {
                    mContext.getString(R.string.survey_commit_count_1, item.receipt?.feedbacked ?: "0")
                } else {
                    mContext.getString(R.string.survey_question_count, item.surveyV2?.replyCount ?: "0")
                }
            }


            // The participant avatars are only shown when the receipt carries survey data;
            // otherwise the view is hidden.
            holder?.setGone(R.id.participator, false)
            // The avatars need both a receipt and its surveyItem; the view is made GONE just
            // above, so a recycled holder does not keep stale avatars.
            item.receipt?.let { receipt_ ->
                receipt_.surveyItem?.let { surveyReceipt ->
                    holder?.setGone(R.id.participator, true)
                    holder?.getView<MultiAvatarVIew>(R.id.participator)?.let {
                        it.setImages(surveyReceipt.joinUsers)?.bindImages(object : ImageLoader {
                            override fun <T> load(imageView: ImageView, data: T) {
                                // Each joinUsers entry reaches load as a String and is mapped
                                // through getJoinUserAvatar, with an empty string when nothing is
                                // found; data of any other type loads nothing.
                                if (data is String) {
                                    val userAvatar = MessageUiFieldHelper.getJoinUserAvatar(data, item) ?: ""
                                    ImageLoaderUtils.loadAvatar(mContext, userAvatar, imageView)
                                }
                            }
                        })
                    }
                }
            }
            // layout_done shows once the viewer took part, and layout_action shows only for a
            // viewer who is neither author nor observer and has not taken part; for example, both
            // are GONE for an author who has not voted.
            holder?.setGone(R.id.layout_done, item.isParticipate)
            holder?.setGone(R.id.layout_action, !isMineOrObserver(item) && !item.isParticipate)
            if (!isMineOrObserver(item)) {
                holder?.getView<TextView>(R.id.tv_action_status)?.let {
                    it.setText(R.string.msg_un_participate)
                }
                holder?.getView<TextView>(R.id.tv_action)?.let {
                    it.setText(R.string.msg_go_to_participate)
                }
                holder?.getView<TextView>(R.id.tv_action)?.let {
                    it.setOnClickListener {
                        EventDispatcher.trackViewClick(it)
                        trackMessageClick(item)
                    }
                }
            }

        }

    }

    /**
     * Uses the same routing as the finished-vote card: base handling first, then a stop on
     * isPendingSchedule. A SURVEY_MESSAGE goes to SurveyResultActivity or SurveyActivity, and a
     * SURVEY goes to SurveyDetailActivity, which needs mContext to be an Activity.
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
            SurveyDetailActivity.start(mContext as Activity, message)
        }
    }

}

/*
 * Renders a score-notice message card and opens its achievement page when the card is tapped. Each
 * bind rewrites the message's scoreNotice.url into the achievement URL form, carrying the exam id
 * and a page parameter, before any click reads it. Taps on the whole card and on the action button
 * both go to trackMessageClick. That method opens the rewritten URL, or shows a toast when the URL
 * has no examId, and marks the receipt OKAY for users who are not classroom admins.
 */
package org.ixnozo.blackboard.android.features.message.home.adapter.msglist

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.annotation.ItemProviderTag
import com.common.module.skin.SkinResources
import com.common.module.view.ToastUtils
import com.ixravel.CommonUtils
import com.ixravel.commons.StringUtils
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.chathelper.MessagePermissions
import com.ixravel.logic.facade.MessageFacade
import com.ixravel.logic.model.Message
import com.ixravel.logic.model.ReceiptAttitude
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.ui.widget.message.MsgCardTimeBar
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.DateUtils

@ItemProviderTag(viewType = 405, layout = R.layout.item_msg_card_achievement)
class AchievementCard : MessageCardAdapter() {

    /**
     * Reads the examId from the URL that convert rewrote; a legacy notice whose exam id could not
     * be found becomes "examId=" with an empty value, so the tap only shows the toast.
     */
    override fun trackMessageClick(message: Message) {
        super.trackMessageClick(message)

        val url = CommonUtils.getQueryParam(message.scoreNotice.url, "examId")
        if (StringUtils.isEmpty(url)) {
            ToastUtils.show(R.string.score_not_support_view)
        } else {
            val openUrl = message.scoreNotice.url
            ContentUtils.openUrl(this.mContext, openUrl ?: "")
        }

        // Admins open the card without acknowledging it; every other user gets an OKAY receipt on
        // each tap, whether or not the URL could be opened.
        if (MessagePermissions.isClassroomAdmin(message).not()) {
            MessageFacade.getInstance().setReceiptAttitude(message.id, ReceiptAttitude.OKAY)
        }
    }

    /**
     * Leaves a URL that already has a page parameter unchanged, so binding the same recycled
     * message again does not append a second page.
     */
    private fun appendPageParam(isMine: Boolean, url: String): String {
        return if (StringUtils.isNotEmpty(CommonUtils.getQueryParam(url, "page"))) {
            url
        } else {
            // For example, "…&examId=12" becomes "…&examId=12&page=scoreDetail" for an admin and
            // "…&examId=12&page=scoreReport" for anyone else.
            if (isMine) "$url&page=scoreDetail" else "$url&page=scoreReport"
        }
    }
    override fun convert(helper: BaseViewHolder?, item: Message?, position: Int) {
        if (item == null) {
            return
        }

        // Achievement 改版对老成绩通知处理
        val isMine = MessagePermissions.isClassroomAdmin(item)
        // The message is changed in place; after the first bind the URL starts with the
        // achievement prefix, so later binds take the first branch and only run the idempotent
        // appendPageParam.
        val url = item.scoreNotice.url
        if (url.startsWith("https://portal.example?params=flutter://achievement")) {
            item.scoreNotice.url = appendPageParam(isMine, item.scoreNotice.url)
        } else {
            var examID = item.scoreNotice.url.let {
                val ksID = CommonUtils.getQueryParam(it, "score-show") ?: ""
                // A score-show value "ksid-123" gives "123"; a value without that prefix at index
                // 0 falls back to examStrId, or to "" if that is missing too.
                if (ksID.indexOf("ksid-") == 0) {
                    ksID.substring(5)
                } else {
                    CommonUtils.getQueryParam(item.scoreNotice.url, "examStrId")?: ""
                }
            }
            item.scoreNotice.url = appendPageParam(isMine, "https://portal.example?params=flutter://achievement" +
                "&examId=${examID}" +
                "&isOldVersion=1")
        }

        bindTitle(item.scoreNotice.title ?: "", item.category, helper)
        helper?.setText(R.id.tv_achievement_subject, String.format(mContext.getString(R.string.score_subject), item.scoreNotice.subjects))
        helper?.getView<MsgCardTimeBar>(R.id.time_bar)?.setContent(item)
        // setGone shows the view when its flag is true, so the read/feedback statistics appear
        // only to the owner or an observer.
        helper?.setGone(R.id.layout_statistic, isMineOrObserver(item))

        // setCompoundDrawables draws nothing when the drawable has no bounds, so the icon is sized
        // to its intrinsic dimensions first.
        val readIcon = SkinResources.getInstance().getDrawable2(R.drawable.icon_16px_read).apply {
            setBounds(0, 0, this.intrinsicWidth, this.intrinsicHeight)
        }
        helper?.getView<TextView>(R.id.right_statistic)?.setCompoundDrawables(readIcon, null, null, null)

        if (isPendingSchedule(item).not()) {
            helper?.setGone(R.id.layout_update_info, false)
        } else {
            helper?.setGone(R.id.layout_update_info, true)
            // Scheduled messages show their delivery time; a daily survey wraps that text a second
            // time in the daily template.
            var tips = mContext.getString(R.string.msg_timing_time, DateUtils.formatRelativeShort(item.deliveryTime, true))
            if (item.surveyV2 != null && item.surveyV2?.isDaily == true) {
                tips = mContext.getString(R.string.msg_timing_time_daily, tips)
            }
            helper?.getView<TextView>(R.id.tv_update_time)?.text = tips
        }

        if (!ContentUtils.hasUnreadMessage(item)) {
            helper?.setGone(R.id.tv_message_time, false)
        } else {
            helper?.setGone(R.id.tv_message_time, true)
            helper?.getView<TextView>(R.id.tv_message_time)?.text = ContentUtils.formatBadgeCount(item.unreadCount)
        }

        item.receipt?.let {
            // Shows counts as "receipted/total", for example 3 of 40 as "3/40".
            val receiptedText = String.format("%d/%d", it.receipted, it.total)
            helper?.getView<TextView>(R.id.left_statistic)?.text = receiptedText
            helper?.getView<TextView>(R.id.left_statistic)?.setOnClickListener{ view ->
                EventDispatcher.onViewClick(view)
                // 查看已读事件
                openFeedbackPrimary(item)
            }

            val feedbackedText = String.format("%d/%d", it.feedbacked, it.total)
            helper?.getView<TextView>(R.id.right_statistic)?.text = feedbackedText
            helper?.getView<TextView>(R.id.right_statistic)?.setOnClickListener { view ->
                EventDispatcher.onViewClick(view)
                // 查看反馈事件
                openFeedbackSecondary(item)
            }
        }


        // The action row is the inverse of the statistics row: it is shown only to users who are
        // neither owner nor observer.
        helper?.setGone(R.id.layout_action, !isMineOrObserver(item))
        helper?.getView<TextView>(R.id.tv_action)?.setText(R.string.notice_read)

        // These views are reset on every bind because a recycled holder may still show the state
        // of an earlier message.
        helper?.getView<TextView>(R.id.tv_action_status)?.visibility = View.INVISIBLE
        helper?.getView<View>(R.id.layout_done)?.visibility = View.GONE

        // 判断是否已阅读或反馈
        if (!isMineOrObserver(item)) {
            val viewAction = helper?.getView<View>(R.id.layout_action)
            // 获取已经阅读或反馈的对象
            val isDone = item.receipt?.attitude != null
            if (viewAction != null) {
                if (isDone) {
                    viewAction.visibility = View.GONE
                    helper?.getView<View>(R.id.layout_done)?.visibility = View.VISIBLE
                } else {
                    viewAction.visibility = View.VISIBLE
                    helper?.getView<View>(R.id.layout_done)?.visibility = View.GONE
                    // The isDone passed here is always false, because this branch runs only when
                    // the message is not done.
                    viewAction.setOnClickListener(ActionClickListener(isDone, this, item, helper))
                }
            }
        }

        helper?.getView<View>(R.id.layout_item)?.setOnClickListener { view ->
            EventDispatcher.onViewClick(view)
            trackMessageClick(item)
        }
        helper?.getView<View>(R.id.layout_item)?.setOnLongClickListener {
            handleLongClick(item)
        }
    }

    /**
     * The click only dispatches the view event and runs the same click handling as the whole card;
     * the other fields are stored but onClick does not read them.
     */
    private class ActionClickListener(val isMine: Boolean, val outer: AchievementCard, val message: Message, val helper: BaseViewHolder?) : View.OnClickListener {

        override fun onClick(v: View?) {
            EventDispatcher.onViewClick(v)
            outer.trackMessageClick(message)
        }
    }
}

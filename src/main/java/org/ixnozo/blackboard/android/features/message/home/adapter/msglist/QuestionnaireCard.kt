/*
 * Renders a questionnaire message card with a fixed title and opens the questionnaire URL with the
 * current user's token appended. Owners and observers see a tips text naming the classroom and a
 * view label, while other users see a member text and a do label. Taps on the action text and on
 * the whole card both go to trackMessageClick.
 */
package org.ixnozo.blackboard.android.features.message.home.adapter.msglist

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.annotation.ItemProviderTag
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.ui.widget.message.MsgCardTimeBar
import org.ixnozo.blackboard.android.utils.ContentUtils

@ItemProviderTag(viewType = 404, layout = R.layout.item_msg_card_text)
class QuestionnaireCard : MessageCardAdapter() {

    override fun trackMessageClick(message: Message) {
        super.trackMessageClick(message)
        message.questionnaire?.url?.let {
            val currentUser = Myself.get()
            // For example, a URL "…/q1" and token "abc" open "…/q1-userToken-abc"; nothing opens
            // when the questionnaire or its url is null.
            ContentUtils.openUrl(mContext, it + "-userToken-" + currentUser.token)
        }
    }

    override fun convert(helper: BaseViewHolder?, item: Message?, position: Int) {
        // This runs before the null check, so a recycled holder hides this view even when the
        // message has no questionnaire and binding stops early.
        helper?.setGone(R.id.layout_select_notice, false)
        if (item == null || item.questionnaire == null) {
            return
        }

        // The unread badge and the statistics row are always hidden on this card type.
        helper?.setGone(R.id.tv_message_time, false)

        val title = mContext.getString(R.string.msg_questionnaire_title)
        bindTitle(title, item.category, helper)

        helper?.let {
            val tips = if (isMineOrObserver(item)) {
                mContext.getString(R.string.msg_questionnaire_teacher_tips, item.classroom?.name ?: "")
            } else {
                mContext.getString(R.string.msg_questionnaire_member_tips)
            }
            it.setText(R.id.item_message_text_desc, tips)
        }
        helper?.getView<MsgCardTimeBar>(R.id.time_bar)?.setContent(item)
        helper?.setGone(R.id.layout_statistic, false)
        helper?.setText(R.id.tv_action, if(isMineOrObserver(item)) R.string.msg_questionnaire_view else R.string.msg_questionnaire_do)
        helper?.getView<TextView>(R.id.tv_action)?.setOnClickListener { view ->
            EventDispatcher.onViewClick(view)
            trackMessageClick(item)
        }
        helper?.getView<View>(R.id.layout_item)?.setOnClickListener { view ->
            EventDispatcher.onViewClick(view)
            trackMessageClick(item)
        }
        helper?.getView<View>(R.id.layout_item)?.setOnLongClickListener {
            handleLongClick(item)
        }
    }
}

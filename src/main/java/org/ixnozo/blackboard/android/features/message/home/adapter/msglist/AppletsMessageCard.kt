/*
 * Binds applets message cards of view type 406 in the message list. convert fills the title,
 * content, type, a source-and-time line, the icon, an optional action button and the unread badge
 * from the message's applets data. Whole-item taps, action-button taps and the provider's onClick
 * all go to trackMessageClick, which runs the base handling and then opens the applets url. Long
 * presses go to handleLongClick.
 */
package org.ixnozo.blackboard.android.features.message.home.adapter.msglist

import android.text.SpannableStringBuilder
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.annotation.ItemProviderTag
import com.common.module.skin.SkinResources
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.Applets
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.DateUtils
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils
import org.ixnozo.blackboard.android.utils.SpanUtils

//
// 小程序消息
//
@ItemProviderTag(viewType = 406, layout = R.layout.item_msg_card_xp)
class AppletsMessageCard : MessageCardAdapter() {
    /**
     * The base handling runs first. A message whose applets url is null still gets it, but no url
     * is opened.
     */
    override fun trackMessageClick(message: Message) {
        super.trackMessageClick(message)

        val url = message.applets?.url
        url?.let {
            ContentUtils.openUrl(mContext, it)
        }
    }

    override fun convert(helper: BaseViewHolder?, data: Message?, position: Int) {
        if (data == null) return

        // A message without applets data returns here, so none of the views below are rebound for
        // it.
        val applets: Applets? = data.applets ?: return

        // Each setText returns the holder, so a null helper skips the whole chain. The time bar
        // gets the span built by showOperationSheet.
        helper?.setText(R.id.tv_article_title, applets?.title)
                ?.setText(R.id.tv_content, applets?.content)
                ?.setText(R.id.tv_xp_type, applets?.type)
                ?.setText(R.id.time_bar, showOperationSheet(data))

        helper?.getView<ImageView>(R.id.xp_icon)?.apply {
            ImageLoaderUtils.loadAvatar(this@AppletsMessageCard.mContext, applets?.icon, this)
        }

        bindActionButton(helper, data)

        helper?.getView<View>(R.id.layout_item)?.apply {
            this.setOnClickListener {
                EventDispatcher.onViewClick(it)
                trackMessageClick(data)
            }
        }

        helper?.getView<View>(R.id.layout_item)?.apply {
            this.setOnLongClickListener {
                handleLongClick(data)
            }
        }

        // Both branches set the badge's visibility, so a recycled holder does not keep a badge
        // from the message it showed before.
        if (ContentUtils.hasUnreadMessage(data)) {
            helper?.setVisible(R.id.unread_indicator, true)
            helper?.getView<TextView>(R.id.unread_indicator)?.apply {
                text = ContentUtils.formatBadgeCount(data.unreadCount)
            }
        } else {
            helper?.setVisible(R.id.unread_indicator, false)
        }
    }

    private fun bindActionButton(helper: BaseViewHolder?, data: Message) {
        val action = data.applets?.extras?.action
        // The action row shows only when extras carry an action whose isShowButton is true.
        // Otherwise the whole layout_action is hidden.
        if (action != null && action.isShowButton) {
            helper?.setVisible(R.id.layout_action, true)

            val actionButton = helper?.getView<ViewGroup>(R.id.btn_action_do)
            // The children are taken by position: index 0 is expected to be the icon ImageView and
            // index 1 the title TextView. The as? cast yields null if the layout differs, and the
            // matching update below is then skipped.
            val actionIcon = actionButton?.getChildAt(0) as? ImageView
            val actionTitle = actionButton?.getChildAt(1) as? TextView

            // Only the style "yellow" gets the selector drawable. Any other or null style sets the
            // background to null.
            actionButton?.background = if("yellow" == action.actionStyle) {
                SkinResources.getInstance().getDrawable(R.drawable.bg_yellow_normal_button_selector)
            } else {
                null
            }

            // The icon shows only for actionIcon "checked". Otherwise it is GONE, so it takes no
            // space in the button.
            actionIcon?.visibility = if("checked" == action.actionIcon) View.VISIBLE else View.GONE
            actionTitle?.text = action.actionTitle

            helper?.setText(R.id.tv_action_status, action.actionSubtitle)

            actionButton?.setOnClickListener {
                EventDispatcher.onViewClick(it)
                trackMessageClick(data)
            }
        } else {
            helper?.setVisible(R.id.layout_action, false)
        }
    }

    /**
     * Builds the line under the card from the school's display name, falling back to the sender's
     * and then to an empty string. A name longer than 12 characters keeps its first 12 and gains
     * "...", so a 15-character name becomes 12 characters plus "...". A non-empty name is followed
     * by " | " and the short relative time of createTime, and an empty name gives the time alone.
     */
    private fun showOperationSheet(message: Message): SpannableStringBuilder {
        var schoolName = message.school?.displayName
        if (schoolName == null) {
            schoolName = message.sender?.displayName
        }
        if (schoolName == null) {
            schoolName = ""
        }
        if (schoolName.length > 12) {
            schoolName = schoolName.substring(0, 12) + "..."
        }

        return if (schoolName.isNotEmpty()) {
            SpanUtils().append(schoolName)
                    .append(" | ")
                    .setForegroundColor(SkinResources.getInstance().getColor(R.color.msg_info_line_color))
                    .append(DateUtils.formatRelativeShort(message.createTime, false)).create()
        } else {
            SpanUtils()
                    .append(DateUtils.formatRelativeShort(message.createTime, false)).create()
        }
    }

    /**
     * A tap on the item runs the click handling, so the applet url opens.
     */
    override fun onClick(helper: BaseViewHolder?, item: Message?, position: Int) {
        item?.let {
            trackMessageClick(it)
        }
    }

    /**
     * The long press follows handleLongClick's result. A null item is not consumed.
     */
    override fun onLongClick(helper: BaseViewHolder?, item: Message?, position: Int): Boolean {
        if(item != null){
            return handleLongClick(item)
        }

        return false
    }
}

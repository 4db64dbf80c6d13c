/*
 * Binds view type 215, a compound message card with an attachment and optional links, on top of
 * the shared card binding done by TopicItem.convert.
 */
package org.ixnozo.blackboard.android.features.message.home.adapter.msglist

import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.annotation.ItemProviderTag
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R

/**
 * 复合消息：附件和链接
 */
@ItemProviderTag(viewType = 215, layout = R.layout.item_msg_card_attachment)
class AttachmentProvider : TopicItem() {

    override fun convert(holder: BaseViewHolder?, item: Message?, position: Int) {
        super.convert(holder, item, position)
        if (item != null) {
            // Links are only looked at when the message has an attachment; without one, nothing is
            // bound here and layout_link keeps the visibility it last had.
            item.messageAttachment?.let {
                bindAttachments(item, it, holder)

                // In BaseViewHolder.setGone, true makes the view VISIBLE and false makes it GONE,
                // so layout_link shows only when hasLinks is true.
                if (item.messageExtra?.hasLinks() == true) {
                    holder?.setGone(R.id.layout_link, true)
                    bindLinks(item, item.messageExtra.links!!, holder)
                } else {
                    holder?.setGone(R.id.layout_link, false)
                }
            }
        }
    }

}

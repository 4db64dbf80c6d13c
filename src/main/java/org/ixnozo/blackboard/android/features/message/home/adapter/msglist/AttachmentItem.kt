/*
 * Binds the homework card for view type 224. The base delegate binds the shared card first. When
 * the message has an attachment, the attachment section is bound, and the link section is shown
 * and filled only if the extra data has links.
 */
package org.ixnozo.blackboard.android.features.message.home.adapter.msglist

import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.annotation.ItemProviderTag
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R

@ItemProviderTag(viewType = 224, layout = R.layout.item_msg_card_homework_attachment)
class AttachmentItem : HomeworkMessageDelegate() {

    override fun convert(holder: BaseViewHolder?, message: Message?, position: Int) {
        super.convert(holder, message, position)

        if (message != null) {
            val attachment = message.messageAttachment
            if (attachment != null) {
                // 附件
                bindAttachments(message, attachment, holder)
                // 网页部分
                val extra = message.messageExtra
                // setGone(id, true) makes the view visible and false hides it, so a reused row
                // never keeps the links of the card it showed before.
                if (extra != null && extra.hasLinks()) {
                    holder?.setGone(R.id.layout_link, true)

                    val linkList = extra.links!!
                    bindLinks(message, linkList, holder)
                } else {
                    holder?.setGone(R.id.layout_link, false)
                }

            }
        }
    }

}

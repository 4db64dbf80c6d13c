/*
 * Shows one attachment row for a MessageExtraAttachmentBean, imported here as
 * MessageExtraAttachment. bind resolves a bundle from the attachment id and shows its skinned
 * icon, the name and the formatted size. It also stores the bundle type on the bean. A click
 * handler exists only when a listener is given, and it passes the current adapter position with
 * the bean from the latest bind.
 */
package org.ixnozo.blackboard.android.features.message.notice.adapter.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.common.module.skin.SkinResources
import com.ixravel.hunter.library.event.EventDispatcher
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.callback.ItemClickListener
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageExtraAttachmentBean as MessageExtraAttachment
import org.ixnozo.blackboard.android.support.attachment.AttachmentHelper
import org.ixnozo.blackboard.android.utils.ContentUtils

class NoticeExtraAttachmentHolder(itemView: View, listener: ItemClickListener<MessageExtraAttachment>?) : RecyclerView.ViewHolder(itemView) {

    /**
     * Written by bind and read in the click handler, so a click can only be handled after the
     * first bind.
     */
    private lateinit var messageExtraAttachmentBean: MessageExtraAttachment

    init {
        listener?.let {
            itemView.setOnClickListener {
                EventDispatcher.onViewClick(it)
                // The position is read at click time rather than captured at bind, so it reflects
                // the row's current place.
                listener.onItemClick(it, adapterPosition, messageExtraAttachmentBean)
            }
        }
    }

    fun bind(bean: MessageExtraAttachment) {
        messageExtraAttachmentBean = bean

        val id = bean.attachment.id
        val attachmentBundle = AttachmentHelper.getAttachmentBundle(id)
        // Writing the type into the bean lets the click listener read the resolved type from the
        // same object it receives.
        messageExtraAttachmentBean.attachmentType = attachmentBundle.type
        val attachmentName = bean.attachment.name
        val attachmentSize = bean.attachment.size

        val attachmentIv = itemView.findViewById<ImageView>(R.id.attachmentIv)
        attachmentIv.setImageDrawable(SkinResources.getInstance().getDrawable2(attachmentBundle.iconRes))

        val nameTv = itemView.findViewById<TextView>(R.id.nameTv)
        nameTv.text = attachmentName

        val sizeTv = itemView.findViewById<TextView>(R.id.sizeTv)
        sizeTv.text = ContentUtils.formatFileSize(attachmentSize)
    }
}

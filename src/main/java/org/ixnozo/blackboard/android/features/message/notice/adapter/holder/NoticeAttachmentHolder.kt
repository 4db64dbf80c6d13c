/*
 * Shows one attachment row in the notice list. bind looks up an attachment bundle by the
 * attachment id and shows the bundle's icon through the skin resources, then shows the attachment
 * name and its formatted size. It also writes the bundle type back into the bean, so a listener
 * receiving that bean can read attachmentType. The click handler is installed only when a listener
 * is passed, and it hands over the position read at click time with the bean from the latest bind.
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
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageAttachmentBean
import org.ixnozo.blackboard.android.support.attachment.AttachmentHelper
import org.ixnozo.blackboard.android.utils.ContentUtils

class NoticeAttachmentHolder(itemView: View, listener: ItemClickListener<MessageAttachmentBean>? = null) : RecyclerView.ViewHolder(itemView) {

    /**
     * Set by bind and read by the click handler, so bind must run before the row can be clicked.
     */
    private lateinit var messageAttachmentBean: MessageAttachmentBean

    init {
        listener?.let {
            itemView.setOnClickListener {
                EventDispatcher.onViewClick(it)
                listener.onItemClick(it, adapterPosition, messageAttachmentBean)
            }
        }
    }

    fun bind(bean: MessageAttachmentBean) {
        messageAttachmentBean = bean

        val id = bean.attachment.id
        val attachmentBundle = AttachmentHelper.getAttachmentBundle(id)
        // The resolved type is stored on the bean itself, which is the object the click listener
        // receives.
        messageAttachmentBean.attachmentType = attachmentBundle.type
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

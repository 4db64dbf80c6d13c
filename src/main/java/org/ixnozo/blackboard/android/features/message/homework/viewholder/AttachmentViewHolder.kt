/*
 * Shows one homework attachment row with its type icon, name and formatted size, and reports taps
 * to the listener with the bound bean. bind looks up the attachment bundle by the attachment id
 * and writes that bundle's type back onto the bean. The listener therefore gets a bean whose
 * attachmentType matches the icon on screen. The click handler reads the bean stored by the most
 * recent bind.
 */
package org.ixnozo.blackboard.android.features.message.homework.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.common.module.skin.SkinResources
import com.ixravel.hunter.library.event.EventDispatcher
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.homework.callback.HomeworkResultClickListener
import org.ixnozo.blackboard.android.features.message.homework.model.HomeworkAttachmentBean
import org.ixnozo.blackboard.android.support.attachment.AttachmentHelper
import org.ixnozo.blackboard.android.utils.ContentUtils

class AttachmentViewHolder(
    itemView: View,
    private val listener: HomeworkResultClickListener?
) : RecyclerView.ViewHolder(itemView) {
    /**
     * Set by each bind. A tap before the first bind would throw because the property is lateinit.
     */
    private lateinit var homeworkAttachmentBean: HomeworkAttachmentBean

    init {
        itemView.setOnClickListener { v ->
            EventDispatcher.onViewClick(v)
            // itemView is passed instead of v. The two are the same view here, because the
            // listener is attached to itemView.
            listener?.onResultModelClick(itemView, adapterPosition, homeworkAttachmentBean)
        }
    }

    fun bind(bean: HomeworkAttachmentBean) {
        homeworkAttachmentBean = bean
        val attachmentBundle =
            AttachmentHelper.getAttachmentBundle(bean.attachment.id)
        // This changes the caller's bean object, so the type stays on the model after the row
        // scrolls away or is rebound.
        homeworkAttachmentBean.attachmentType = attachmentBundle.type

        val name = bean.attachment.name
        val size = bean.attachment.size
        itemView.findViewById<ImageView>(R.id.attachmentIv)
            .setImageDrawable(SkinResources.provider().getDrawable(attachmentBundle.iconRes))
        itemView.findViewById<TextView>(R.id.nameTv).text = name
        itemView.findViewById<TextView>(R.id.sizeTv).text = ContentUtils.formatFileSize(size)
    }
}

/*
 * Shows a message's rich text in a list row and offers a copy action on long press. bind puts the
 * Message into itemView.tag and then either hides contentTv for empty content or renders the
 * content with ContentUtils.setRichText. The long-press handler never reads bean. It reads the
 * tag, so it only works once bind has run, and a rebinding of the holder changes what gets copied.
 */
package org.ixnozo.blackboard.android.features.message.notice.adapter.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.common.module.BaseApplication
import com.common.module.view.ToastUtils
import com.ixravel.commons.StringUtils
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageText
import org.ixnozo.blackboard.android.ui.widget.ActionPopupWindow
import org.ixnozo.blackboard.android.ui.widget.ClickableSpanTextView
import org.ixnozo.blackboard.android.utils.ClipboardUtils
import org.ixnozo.blackboard.android.utils.ContentUtils

class ClickableContentHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private var bean: MessageText? = null
    private var popupMenu: ActionPopupWindow? = null


    init {
        itemView.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View): Boolean {
                // A missing tag, or a tag that is not a Message, gives null content here.
                val content = (v.tag as? Message)?.messageContent
                // Returning true still consumes the long press, so the row counts as handled even
                // though no popup appears.
                if (StringUtils.isEmpty(content)) {
                    return true
                }
                // The popup is built once per holder, and its copy action reads the message
                // currently stored in itemView.tag when tapped.
                if (popupMenu == null) {
                    popupMenu = ActionPopupWindow(
                        v.context, v,
                        View.OnClickListener {
                            EventDispatcher.onViewClick(it)
                            ClipboardUtils.copyText(BaseApplication.instance, (itemView.tag as? Message)?.messageContent)
                            ToastUtils.show(R.string.message_copy_successful)
                            popupMenu?.dismiss()
                        }
                    )
                }
                popupMenu?.show()
                popupMenu?.refresh()
                return true
            }
        })
    }

    fun bind(bean: MessageText) {
        itemView.tag = bean.message
        this.bean = bean
        // Only the visibility of contentTv depends on the content. The tag and bean are set first,
        // so a row with empty text still holds its Message for the long-press check.
        if (StringUtils.isEmpty(bean.content)) {
            itemView.findViewById<ClickableSpanTextView>(R.id.contentTv).visibility = View.GONE
        } else {
            itemView.findViewById<ClickableSpanTextView>(R.id.contentTv).visibility = View.VISIBLE
            val content = bean.content
            ContentUtils.setRichText(content, itemView.findViewById<ClickableSpanTextView>(R.id.contentTv))
        }
    }

}

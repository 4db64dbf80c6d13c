/*
 * Shows a notice's text content and lets the user copy it. bind stores the message in itemView.tag
 * and either hides the content view or renders rich text into it. A long-click listener is
 * installed once in init and reads the message back from the tag. When there is content, it shows
 * a popup that is built on first use and then reused. The popup's action copies the tagged
 * message's content to the clipboard, shows a toast and dismisses the popup.
 */
package org.ixnozo.blackboard.android.features.message.notice.adapter.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.common.module.BaseApplication
import com.common.module.view.ToastHelper
import com.ixravel.commons.StringUtils
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageExtraText
import org.ixnozo.blackboard.android.ui.widget.ActionPopupWindow
import org.ixnozo.blackboard.android.ui.widget.ClickableSpanTextView
import org.ixnozo.blackboard.android.utils.ClipboardUtils
import org.ixnozo.blackboard.android.utils.ContentUtils

class NoticeTextMessageHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Stays null until the first long click on a row with content, then lives as long as the
     * holder.
     */
    private var popupMenu: ActionPopupWindow? = null

    init {

        itemView.setOnLongClickListener {
            // Read from the tag rather than captured, because this listener is set once in init
            // while bind runs for each row.
            val message = itemView.tag as? Message
            val content = message?.messageContent
            if (StringUtils.isEmpty(content)) {
                // Returning true still consumes the long click, so a row without content shows no
                // popup and nothing else handles the press.
                return@setOnLongClickListener true
            }
            if (popupMenu == null) {
                // The popup is built once and reused, and its click handler reads the content
                // from itemView.tag when clicked, so it follows the current row.
                popupMenu = ActionPopupWindow(itemView.context, itemView, View.OnClickListener {
                    EventDispatcher.onViewClick(it)
                    ClipboardUtils.copyToClipboard(BaseApplication.instance, (itemView.tag as? Message)?.messageContent)
                    ToastHelper.ToastUtils.show(R.string.message_copy_successful)
                    popupMenu?.dismiss()
                })
            }
            popupMenu?.show()
            popupMenu?.updatePosition()
            return@setOnLongClickListener true
        }
    }

    fun bind(bean: MessageExtraText) {
        // The long-click handler and the copy action read this tag, so it must be set before the
        // row can be long-clicked.
        itemView.tag = bean.message

        val content = bean.content
        // Visibility is decided by bean.content, while the text shown is rendered from
        // bean.message.content.
        if (StringUtils.isEmpty(content)) {
            val contentTv = itemView.findViewById<ClickableSpanTextView>(R.id.contentTv)
            contentTv.visibility = View.GONE
        } else {
            val contentTv = itemView.findViewById<ClickableSpanTextView>(R.id.contentTv)
            contentTv.visibility = View.VISIBLE

            ContentUtils.setRichText(bean.message.content, contentTv)
        }
    }
}

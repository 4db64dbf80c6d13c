/*
 * Binds a text item into a list row: it tags the row with the message id, then shows the content
 * text or hides the view when the content is empty.
 */
package org.ixnozo.blackboard.android.features.message.notice.adapter.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixravel.commons.StringUtils
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageTextTitle as AiSpeechItem

class NoticeContentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bindContent(bean: AiSpeechItem) {
        itemView.tag = bean.message.id

        if (StringUtils.isEmpty(bean.content)) {
            itemView.findViewById<TextView>(R.id.contentTv).visibility = View.GONE
        }else {
            // Visibility is set again here because a recycled row may still be GONE from an
            // earlier item with empty content.
            itemView.findViewById<TextView>(R.id.contentTv).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.contentTv).text = bean.content
        }
    }

}

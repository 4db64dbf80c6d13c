/*
 * Binds a text message row: the message is stored as the row's tag, leading newlines are trimmed
 * from the content, and the rich-text view is hidden when nothing is left or filled through
 * ContentUtils otherwise.
 */
package org.ixnozo.blackboard.android.features.message.notice.adapter.holder

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.ixravel.commons.StringUtils

import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageText
import org.ixnozo.blackboard.android.ui.widget.ClickableSpanTextView
import org.ixnozo.blackboard.android.utils.ContentUtils

class TextHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

    fun bind(bean: MessageText){
        itemView.tag = bean.message

        // Content of only newlines, such as "\n\n", becomes empty here and so hides the view below
        // instead of showing blank lines.
        val content = stripLeadingNewlines(bean.content)
        if(StringUtils.isEmpty(content)){
            itemView.findViewById<ClickableSpanTextView>(R.id.contentTv).visibility = View.GONE
        } else{
            itemView.findViewById<ClickableSpanTextView>(R.id.contentTv).visibility = View.VISIBLE
            ContentUtils.setRichText(content, itemView.findViewById(R.id.contentTv))
        }
    }

    /**
     * Drops one '\n' per recursive step, which tailrec turns into a loop: "\n\nHi" becomes "\nHi"
     * and then "Hi". Leading spaces, tabs and '\r' stop the stripping, so "\r\nHi" is returned
     * unchanged.
     */
    private tailrec fun stripLeadingNewlines(s: String): String =
        when (s.firstOrNull()) {
            '\n' -> stripLeadingNewlines(s.substring(1))
            else -> s
        }
}

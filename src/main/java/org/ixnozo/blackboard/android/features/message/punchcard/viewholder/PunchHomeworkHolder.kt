/*
 * Fills one text row of a punch-card message list from a RecordVoiceTextContent: bind writes the
 * title and the body into their TextViews and hides each one when it is empty. The body goes
 * through ContentUtils.setTextWithLinks with the view's own text colors. A requirement header
 * appears above the body only for AI-speech homework messages whose content is empty.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.viewholder

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixravel.commons.StringUtils
import com.ixravel.logic.model.Homework
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.punchcard.model.RecordVoiceTextContent
import org.ixnozo.blackboard.android.utils.ContentUtils

class PunchHomeworkHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private lateinit var recordVoiceTextContent: RecordVoiceTextContent

    fun bind(bean: RecordVoiceTextContent) {
        recordVoiceTextContent = bean

        bean.title.let {
            itemView.findViewById<TextView>(R.id.titleTv).text = it
            itemView.findViewById<TextView>(R.id.titleTv).visibility = if (TextUtils.isEmpty(it)) View.GONE else View.VISIBLE
        }

        // The header is hidden first on every bind so that a recycled row does not keep it; the
        // check below turns it back on only in that one case.
        itemView.findViewById<TextView>(R.id.tv_homework_content_header).visibility = View.GONE
        bean.content.let {
            if (bean.message?.category == Message.Category.HOMEWORK_MESSAGE
                    && (bean.message?.homeworkView?.homeworkType ?: null) == Homework.Type.AISPEECH) {
                if (StringUtils.isEmpty(recordVoiceTextContent.content)) {
                    itemView.findViewById<TextView>(R.id.tv_homework_content_header).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tv_homework_content_header).text = itemView.resources.getString(R.string.homework_requirement)
                }
            }

            itemView.findViewById<TextView>(R.id.contentTv).let { error ->
                ContentUtils.setTextWithLinks(itemView.context, it,
                        error, error.textColors, false)
            }

            // A null or empty body sets the content view to GONE.
            itemView.findViewById<TextView>(R.id.contentTv).visibility = if (TextUtils.isEmpty(it)) View.GONE else View.VISIBLE
        }
    }


}

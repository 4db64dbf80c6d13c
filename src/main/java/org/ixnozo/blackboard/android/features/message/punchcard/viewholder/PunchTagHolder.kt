/*
 * Fills the footer of a punch-card or activity message with its tags, its deadline and whether
 * results are public. bind picks the data source by message category: the three punch-card
 * categories read the punchcard object and ACTIVITY reads the activity object. Any other category,
 * a null message or a null sub-object leaves the views as they are. Non-blank tag strings go to
 * showTags, which splits them into labels.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.viewholder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.common.module.view.LabelTextViewGroup
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.punchcard.model.RecordVoiceTagEnd
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.DateUtils

class PunchTagHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(bean: RecordVoiceTagEnd) {
        bean.message?.let {
            when (it.category) {
                    Message.Category.PUNCHCARD
                , Message.Category.BLANK_PUNCHCARD
                , Message.Category.SELECT_PUNCHCARD -> {
                    it.punchcard?.let {
                        val tag = it.tag
                        if (tag != null && tag.isNotBlank()) {
                            showTags(tag)
                        }
                        // Deadline line: the stop-time label with a colon appended, followed by
                        // endTime formatted by DateUtils.
                        itemView.findViewById<TextView>(R.id.tagEndTimeTv).text = String.format("%s%s",
                                ContentUtils.appendColon(itemView.resources.getString(R.string.task_stop_time)),
                                DateUtils.formatDateTime(it.endTime))

                        // isOpen selects the public or the private result string.
                        val format = if (it.isOpen) itemView.resources.getString(R.string.msg_result_public) else itemView.resources.getString(R.string.msg_result_private)
                        itemView.findViewById<TextView>(R.id.tagEndStateTv).text = format
                    }
                }
                Message.Category.ACTIVITY -> {
                    it.activity?.let {
                        val tag = it.tag
                        if (tag != null && tag.isNotBlank()) {
                            showTags(tag)
                        }
                        // An expireTime of 0 means the activity has no deadline, so the no-limit
                        // string takes the place of a formatted date.
                        if (it.expireTime == 0L) {
                            val s = ContentUtils.appendColon(itemView.resources.getString(R.string.task_stop_time))
                            itemView.findViewById<TextView>(R.id.tagEndTimeTv).text = s + itemView.resources.getString(R.string.no_limit_time)
                        } else {
                            itemView.findViewById<TextView>(R.id.tagEndTimeTv).text = ContentUtils.appendColon(itemView.resources.getString(R.string.task_stop_time)) +
                                    DateUtils.formatDateTime(it.expireTime)
                        }

                        val format = if (it.isOpen) itemView.resources.getString(R.string.msg_result_public) else itemView.resources.getString(R.string.msg_result_private)
                        itemView.findViewById<TextView>(R.id.tagEndStateTv).text = format
                    }
                }
                else -> {}
            }
        }
    }

    private fun showTags(s: String): Unit {
        // Splitting keeps inner empty pieces but drops trailing ones: "a,,b," gives [a, , b], and
        // ",," gives an empty array, which hides the label group.
        val strings = s.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        if (strings.isNotEmpty()) {
            itemView.findViewById<LabelTextViewGroup>(R.id.labelTextViewGroup).setTextViews(strings.asList())
            itemView.findViewById<LabelTextViewGroup>(R.id.labelTextViewGroup).requestLayout()
        }
        // Visibility is set on every call, so the group shows only when at least one piece is left
        // after the split.
        itemView.findViewById<LabelTextViewGroup>(R.id.labelTextViewGroup).visibility = if (strings.isEmpty()) View.GONE else View.VISIBLE
    }


}

/*
 * Binds a spoken-content row: bind sets a fixed header string and copies the bean's content into
 * the body TextView, with no empty check or visibility change.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.viewholder

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.punchcard.model.RecordVoiceSpokenContent

class PunchSpokenHolder(itemView: android.view.View) : RecyclerView.ViewHolder(itemView) {

    private lateinit var spokenBean: RecordVoiceSpokenContent

    fun bind(bean: RecordVoiceSpokenContent) {
        spokenBean = bean
        itemView.findViewById<TextView>(R.id.tv_homework_spoken_header).text = itemView.resources.getString(R.string.spoken_content)
        itemView.findViewById<TextView>(R.id.tv_spoken_content).text = bean.content
    }
}

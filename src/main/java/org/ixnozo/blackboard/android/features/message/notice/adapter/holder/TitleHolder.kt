/*
 * Binds a header row by copying the MessageSettingTitle's title into titleTv. No click handling or
 * other state is kept.
 */
package org.ixnozo.blackboard.android.features.message.notice.adapter.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageSettingTitle

class TitleHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun bind(bean: MessageSettingTitle) {
        itemView.findViewById<TextView>(R.id.titleTv).text = bean.title
    }
}

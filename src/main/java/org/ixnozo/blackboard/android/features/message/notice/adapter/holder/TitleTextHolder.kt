/*
 * Shows a MessageSubTitle's title in its row's titleTv. The holder keeps no state and handles no
 * clicks.
 */
package org.ixnozo.blackboard.android.features.message.notice.adapter.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageSubTitle

class TitleTextHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(bean: MessageSubTitle) {
        itemView.findViewById<TextView>(R.id.titleTv).text = bean.title
    }

}

/*
 * Holds one list row for an end-time item and, on each bind, copies that item's title into the
 * endTv text view.
 */
package org.ixnozo.blackboard.android.features.message.notice.adapter.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageTimeEnd as BannerItem

class EndTimeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bindEndTime(bean: BannerItem) {
        itemView.findViewById<TextView>(R.id.endTv).text = bean.title
    }
}

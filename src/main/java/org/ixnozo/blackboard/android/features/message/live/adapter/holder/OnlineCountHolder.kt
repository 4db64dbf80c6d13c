/*
 * Binds the online-count row: bean.count goes into the label, which is shown only when isHandsUp
 * is true.
 */
package org.ixnozo.blackboard.android.features.message.live.adapter.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.live.model.AudienceItem

class OnlineCountHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(bean: AudienceItem, isHandsUp: Boolean) {
        val count = itemView.findViewById<TextView>(R.id.liveClassAudienceOnlineCount)
        // The text is set even while the label is hidden, so it is current as soon as it is shown.
        count.text = bean.count

        if(isHandsUp){
            itemView.findViewById<TextView>(R.id.liveClassAudienceOnlineCount).visibility = View.VISIBLE
        }else{
            itemView.findViewById<TextView>(R.id.liveClassAudienceOnlineCount).visibility = View.GONE
        }

    }

}

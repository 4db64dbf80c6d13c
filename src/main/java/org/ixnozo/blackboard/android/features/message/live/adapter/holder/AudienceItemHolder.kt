/*
 * Binds a plain audience row with avatar, name and a dimming mask, and no controls.
 */
package org.ixnozo.blackboard.android.features.message.live.adapter.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talroro.imageloader.ImageLoader
import de.hdodenhof.circleimageview.CircleImageView
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.live.model.AudienceItem

class AudienceItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(bean: AudienceItem, isHandsUp: Boolean) {
        val head = itemView.findViewById<CircleImageView>(R.id.liveClassAudienceItemLogo)
        ImageLoader.getInstance().loadWithPlaceholder(itemView.context, bean.liveUser.avatar, R.drawable.img_people, head)
        itemView.findViewById<TextView>(R.id.liveClassAudienceItemName).text = bean.liveUser.name

        // The mask is hidden only when isHandsUp is true and the user is online. When isHandsUp is
        // false, even an online user's row stays dimmed.
        if (isHandsUp) {
            if(!bean.liveUser.isOnline){
                itemView.findViewById<View>(R.id.bg_mask).visibility = View.VISIBLE
            }else{
                itemView.findViewById<View>(R.id.bg_mask).visibility = View.GONE
            }
        } else {
            itemView.findViewById<View>(R.id.bg_mask).visibility = View.VISIBLE
        }

    }

}

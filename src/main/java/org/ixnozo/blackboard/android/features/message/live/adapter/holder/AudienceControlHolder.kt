/*
 * Binds one audience row in the control list: avatar, name, a raise-hand icon, a microphone toggle
 * and a dimming mask. All of these follow the LiveUser inside the AudienceItem and whether the
 * room is open. Listeners are set again on every bind, so a recycled row acts on the user bound
 * last. Microphone clicks go out through mutedItemClick, while raise-hand clicks are only reported
 * to EventDispatcher.
 */
package org.ixnozo.blackboard.android.features.message.live.adapter.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.common.module.view.ToastHelper
import com.talroro.imageloader.ImageLoader
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.liveclass.LiveUser
import de.hdodenhof.circleimageview.CircleImageView
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.live.model.AudienceItem
import org.ixnozo.blackboard.android.view.ViewClickHelper

class AudienceControlHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(bean: AudienceItem, roomOpen: Boolean, mutedItemClick: ((liveUser: LiveUser, itemView: View) -> Unit)?, itemClick: ((liveUser: LiveUser, itemView: View) -> Unit)?) {

        itemView.findViewById<CircleImageView>(R.id.liveClassAudienceItemLogo).apply {
            ImageLoader.getInstance().loadWithPlaceholder(itemView.context, bean.liveUser.avatar, R.drawable.img_people, this)
        }
        itemView.findViewById<TextView>(R.id.liveClassAudienceItemName).text = bean.liveUser.name

        bean.liveUser.run {

            itemView.findViewById<ImageView>(R.id.liveClassAudienceItemRaiseHandIcon).let {
                it.isActivated = this.isHandsUp
                // Activated state follows isHandsUp even while hidden. The icon shows only when
                // the room is open, the user is online and the hand is raised.
                it.visibility = if (roomOpen && this.isOnline  && this.isHandsUp) View.VISIBLE else View.GONE
                it.setOnClickListener(ClickTrackListener)
            }
            itemView.findViewById<ImageView>(R.id.liveClassAudienceItemMicrophone).let {
                it.isActivated = this.isBroadcast
                // An offline user gets a toast instead of the callback. isOffline is read at click
                // time on the LiveUser captured by this bind.
                ViewClickHelper.clickWithDelay(it) { clickView ->
                    if(this.isOffline){
                        ToastHelper.show(R.string.live_name_muted_toast)
                    }else{
                        mutedItemClick?.invoke(this, clickView)
                    }
                }
                it.visibility = if (this.isOnline && roomOpen) View.VISIBLE else View.GONE

            }

        }

        // The row is dimmed when the room is closed or the user is offline. Open and online hides
        // the mask; open and offline shows it, and a closed room always shows it.
        if (roomOpen) {
            if(!bean.liveUser.isOnline){
                itemView.findViewById<View>(R.id.bg_mask).visibility = View.VISIBLE
            }else{
                itemView.findViewById<View>(R.id.bg_mask).visibility = View.GONE
            }
        } else {
            itemView.findViewById<View>(R.id.bg_mask).visibility = View.VISIBLE
        }

    }

    /**
     * One stateless listener shared by every row; it only forwards the click to EventDispatcher.
     */
    object ClickTrackListener: View.OnClickListener {
        override fun onClick(v: View?) {
            EventDispatcher.onViewClick(v)
        }
    }

}

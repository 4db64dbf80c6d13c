/*
 * Binds one live chat message into a list row: the avatar, or a default skinned drawable when
 * there is none, then the message text, the sender name and a relative time. Tapping the text
 * extracts the links in the message and opens them, while rows with empty text get no click
 * listener.
 */
package org.ixnozo.blackboard.android.features.message.live.adapter.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.common.module.skin.SkinResources
import com.talroro.imageloader.ImageLoader
import com.ixravel.commons.StringUtils
import com.ixravel.hunter.library.event.EventDispatcher
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.live.model.LiveChatMessage
import org.ixnozo.blackboard.android.ui.widget.AvatarImageView
import org.ixnozo.blackboard.android.utils.DateUtils
import org.ixnozo.blackboard.android.utils.LinkUtils

class LiveMessageHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(bean: LiveChatMessage) {
        // An empty avatar falls back to the skin's default people drawable, so a reused row does
        // not keep showing the previous user's picture.
        if (StringUtils.isNotEmpty(bean.avatar)) {
            ImageLoader.getInstance()
                .load(itemView.context, bean.avatar, itemView.findViewById<AvatarImageView>(R.id.iv_head))
        } else {
            itemView.findViewById<AvatarImageView>(R.id.iv_head)
                .setImageDrawable(
                    SkinResources.getInstance().getDrawable2(R.drawable.img_people)
                )
        }
        itemView.findViewById<TextView>(R.id.tv_content).text = bean.message
        // The listener is set or cleared on every bind because holders are reused; without the
        // else branch, a row with empty text would still open the links of an earlier message.
        if (!StringUtils.isEmpty(bean.message)) {
            itemView.findViewById<TextView>(R.id.tv_content).setOnClickListener { clicked ->
                EventDispatcher.trackClick(clicked)
                // Links arrive through the callback, and nothing is opened when it delivers null
                // or an empty list.
                LinkUtils.extractLinks(bean.message, object : LinkUtils.LinkCallback {
                    override fun onLinksSelected(links: List<String>?) {
                        if (!links.isNullOrEmpty()) {
                            LinkUtils.openLinks(itemView.context, links)
                        }
                    }
                })
            }
        } else {
            itemView.findViewById<TextView>(R.id.tv_content).setOnClickListener(null)
        }
        itemView.findViewById<TextView>(R.id.tv_name).text = bean.name
        itemView.findViewById<TextView>(R.id.tv_time).text =
            DateUtils.formatRelativeTime(bean.time)
    }
}

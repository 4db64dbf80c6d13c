/*
 * Binds one live chat message: avatar, sender name, relative time and message body. Tapping a
 * non-empty body reports the click and opens any links found in the text. The click listener is
 * set or cleared on every bind, so a recycled row never keeps the previous message's handler.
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

class ChatMessageHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(bean: LiveChatMessage) {
        itemView.findViewById<AvatarImageView>(R.id.iv_head).apply {
            // An empty avatar URL falls back to the skin's default people drawable instead of
            // loading anything.
            if (StringUtils.isNotEmpty(bean.avatar)) {
                ImageLoader.getInstance().load(itemView.context, bean.avatar, this)
            } else {
                setImageDrawable(SkinResources.getProvider().getDrawable2(R.drawable.img_people))
            }
        }
        itemView.findViewById<TextView>(R.id.tv_content).text = bean.message
        // Only rows with content get a click handler; an empty row has its handler cleared.
        if (!StringUtils.isEmpty(bean.message)) {
            itemView.findViewById<TextView>(R.id.tv_content).setOnClickListener(object : View.OnClickListener{

                override fun onClick(v: View) {
                    EventDispatcher.onViewClick(v)
                    // Links are taken from the bean.message captured at bind time. openLinks runs
                    // only when the callback returns a non-empty list, so a null or empty result
                    // does nothing.
                    LinkUtils.extractLinks(bean.message,object : LinkUtils.LinkCallback{
                        override fun onLinksSelected(links: MutableList<String>?) {
                            if(!links.isNullOrEmpty()){
                                LinkUtils.openLinks(itemView.context, links)
                            }
                        }

                    })
                }

            })
        } else {
            itemView.findViewById<TextView>(R.id.tv_content).setOnClickListener(null)
        }
        itemView.findViewById<TextView>(R.id.tv_name).text = bean.name
        // The relative time is computed once at bind and stays as shown until the row is bound
        // again.
        itemView.findViewById<TextView>(R.id.tv_time).text = DateUtils.formatRelativeTime(bean.time)
    }

}

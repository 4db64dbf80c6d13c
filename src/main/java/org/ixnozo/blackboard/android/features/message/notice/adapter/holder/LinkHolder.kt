/*
 * Renders a link card with a title, link text and thumbnail, and reports row taps. The click
 * listener is set once in the constructor and reads messageLink, so bindLink must run before any
 * tap. The thumbnail is chosen in order: a local resource for score notices, else the image URL,
 * else a default link drawable.
 */
package org.ixnozo.blackboard.android.features.message.notice.adapter.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.common.module.skin.SkinResources
import com.talroro.imageloader.ImageLoader
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.callback.ItemClickListener
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageLink

/**
 * 链接
 */
class LinkHolder(itemView: View,
                 itemClickListener: ItemClickListener<MessageLink>? = null)
    : RecyclerView.ViewHolder(itemView) {
    private lateinit var messageLink: MessageLink

    init {
        itemClickListener?.let {
            itemView.setOnClickListener {
                EventDispatcher.onViewClick(it)

                itemClickListener.onItemClick(it, adapterPosition, messageLink)
            }
        }
    }

    fun bindLink(bean: MessageLink) {
        messageLink = bean

        val title = bean.title
        // A blank title, including one made only of spaces, falls back to a string resource.
        itemView.findViewById<TextView>(R.id.titleTv).text = if (title.isBlank())
            itemView.context.getString(R.string.view_link) else title
        itemView.findViewById<TextView>(R.id.linkTv).text = bean.displayContent

        // A missing message counts as UNKNOWN, so it takes the URL path below.
        when(bean.message?.category ?: Message.Category.UNKNOWN) {
            Message.Category.SCORE_NOTICE -> {
                ImageLoader.getInstance().loadResourceDirect(
                        itemView.context, bean.imageRes, itemView.findViewById<ImageView>(R.id.imageIv))
                // Returning here skips the URL branch, so score notices load imageRes and never
                // imageUrl.
                return
            }
            else -> Unit
        }

        // A blank URL uses the skinned link drawable instead of a network load.
        if (bean.imageUrl.isNotBlank()) {
            itemView.findViewById<ImageView>(R.id.imageIv).let {
                ImageLoader.getInstance().load(itemView.context, bean.imageUrl, it)
            }
        } else {
            itemView.findViewById<ImageView>(R.id.imageIv).setImageDrawable(
                    SkinResources.getInstance().getDrawable2(R.drawable.img_32px_url_link))
        }
    }
}

/*
 * Shows a message's school, or otherwise its sender, as an avatar and name, plus a chat button
 * that reports taps. The button handler is set once, and only when a listener is given. It reads
 * messagePrivateChat, so bindPrivateChat must run before a tap. Every bind writes both the avatar
 * and the name, because holders are reused across rows.
 */
package org.ixnozo.blackboard.android.features.message.notice.adapter.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.common.module.skin.SkinResources
import com.talroro.imageloader.ImageLoader
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.User
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.callback.ItemClickListener
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessagePrivateChat
import org.ixnozo.blackboard.android.ui.widget.AvatarImageView

/**
 * 私聊
 */
class PrivateChatHolder(itemView: View,
                        itemClickListener: ItemClickListener<MessagePrivateChat>?)
    : RecyclerView.ViewHolder(itemView) {
    private lateinit var messagePrivateChat: MessagePrivateChat

    init {
        itemClickListener?.let {
            itemView.findViewById<TextView>(R.id.chatTv).setOnClickListener {
                EventDispatcher.onViewClick(it)

                itemClickListener.onItemClick(it, adapterPosition, messagePrivateChat)
            }
        }
    }

    fun bindPrivateChat(bean: MessagePrivateChat) {
        messagePrivateChat = bean

        val message = bean.message
        // School is shown in preference to the sender; when both are null the default person image
        // is shown and the name is cleared.
        val chat: User? = message.school ?: message.sender

        // Both views are reset here so a recycled row does not keep an earlier avatar or name.
        if (chat == null) {
            itemView.findViewById<AvatarImageView>(R.id.avatarImageView).setImageDrawable(
                    SkinResources.getInstance().getDrawable2(R.drawable.img_people))
            itemView.findViewById<TextView>(R.id.nameTv).text = ""
        }

        chat?.let {
            // A null, empty or blank avatar shows the people drawable instead of starting a
            // network load; otherwise loadWithDefaultPlaceholder fetches it.
            if (!it.avatar.isNullOrBlank()) {
                ImageLoader.getInstance().loadWithDefaultPlaceholder(
                        itemView.context,
                        it.avatar,
                        itemView.findViewById<AvatarImageView>(R.id.avatarImageView))
            } else {
                itemView.findViewById<AvatarImageView>(R.id.avatarImageView).setImageDrawable(
                        SkinResources.getInstance().getDrawable2(R.drawable.img_people))
            }

            // The name is set whether or not an avatar URL exists.
            itemView.findViewById<TextView>(R.id.nameTv).text = it.displayName
        }
    }
}

/*
 * Draws a message's footer, made of a read-receipt marker, a like count and liker avatars, and
 * forwards taps on it. Both click handlers are set once in the constructor and read messagePraise,
 * so bindPraise must run before any tap. Visibility is decided on each bind from the message. The
 * receipt marker depends on its receipt state, and the like text and avatar row appear only for
 * notice messages.
 */
package org.ixnozo.blackboard.android.features.message.notice.adapter.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.common.module.skin.SkinResources
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessagePraise
import org.ixnozo.blackboard.android.features.message.notice.listener.ItemClickCallback
import org.ixnozo.blackboard.android.features.user.common.AvatarHelper
import org.ixnozo.blackboard.android.ui.widget.commom.MultiAvatarVIew

/**
 * 查看回执和点赞
 */
class PraiseHolder(itemView: View,
                   itemClickCallback: ItemClickCallback<MessagePraise>?
)
    : RecyclerView.ViewHolder(itemView) {
    /**
     * Reused across binds to draw the liker avatars into the MultiAvatarVIew.
     */
    private val userAvatarAdapter = AvatarHelper()
    private lateinit var messagePraise: MessagePraise

    init {
        itemClickCallback?.let {
            // The like text and the avatar row report through different callback methods,
            // onItemLongClick and onItemClick, so the receiver can tell which one was tapped.
            itemView.findViewById<TextView>(R.id.likeTv).setOnClickListener {
                EventDispatcher.onViewClick(it)

                itemClickCallback.onItemLongClick(
                        itemView.findViewById<TextView>(R.id.likeTv),
                        adapterPosition, messagePraise)
            }

            itemView.findViewById<MultiAvatarVIew>(R.id.multiAvatarView).setOnClickListener {
                EventDispatcher.onViewClick(it)

                itemClickCallback.onItemClick(
                        itemView.findViewById<MultiAvatarVIew>(R.id.multiAvatarView),
                        adapterPosition, messagePraise)
            }
        }
    }

    fun bindPraise(bean: MessagePraise) {
        messagePraise = bean

        val message = bean.message
        // Shown only when a receipt exists, the message is neither the user's own nor viewed as
        // observer, and the receipt carries an attitude; if any one of these fails, the marker is
        // hidden.
        val isReceiptVisible = when {
            message.receipt == null -> false
            message.isFromMine || message.isObserver || message.receipt?.attitude == null -> false
            else -> true
        }
        itemView.findViewById<TextView>(R.id.readTv).visibility =
            if (isReceiptVisible) View.VISIBLE else View.GONE

        val isPraiseVisible = bean.message.category == Message.Category.NOTICE_MESSAGE
        itemView.findViewById<TextView>(R.id.likeTv).visibility =
            if (isPraiseVisible) View.VISIBLE else View.GONE
        itemView.findViewById<MultiAvatarVIew>(
                R.id.multiAvatarView).visibility = if (isPraiseVisible) View.VISIBLE else View.GONE

        val praiseNumber = bean.praiseNumber
        val drawable = SkinResources.getInstance().getDrawable2(
                    if (bean.isPraise) R.drawable.icon_16px_thumb_pressed
                    else R.drawable.icon_16px_thumb_black
        )
        // Bounds are set explicitly because setCompoundDrawables draws with the drawable's own
        // bounds, here its minimum size. A null drawable is passed through as no icon.
        drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        itemView.findViewById<TextView>(R.id.likeTv).setCompoundDrawables(drawable, null, null, null)
        // A count of zero or below shows empty text; a count of 3 shows "3".
        itemView.findViewById<TextView>(R.id.likeTv).text =
            if (praiseNumber > 0) Math.max(0, praiseNumber).toString()
            else ""

        val users = bean.userList
        // Avatars are bound even when the row is hidden, so the view already holds the current
        // users.
        userAvatarAdapter.bindAvatars(users, itemView.findViewById<MultiAvatarVIew>(R.id.multiAvatarView))
    }
}

/*
 * Shows the sender row of a message: avatar, name and relative send time. It also shows a revoke
 * button, but only to the sender and only when the message is not read-only. A revoke click is
 * reported to EventDispatcher, and the bound extraId is then passed to the callback.
 */
package org.ixnozo.blackboard.android.features.message.notice.adapter.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.entity.Myself
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.homework.callback.MessageCallback
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageUser as ExtraHeaderItem
import org.ixnozo.blackboard.android.ui.widget.AvatarImageView
import org.ixnozo.blackboard.android.utils.DateUtils
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils

class NoticeUserViewHolder(itemView: View, callback: MessageCallback?) : RecyclerView.ViewHolder(itemView) {

    /**
     * This is set on each bind and read only when revoke is clicked, so the callback gets the
     * current row's id; a click before any bind would throw UninitializedPropertyAccessException.
     */
    private lateinit var extraId: String

    init {
        itemView.findViewById<TextView>(R.id.revokeTv).setOnClickListener {
            EventDispatcher.onViewClick(it)
            callback?.onMessageId(extraId)
        }
    }

    fun bind(bean: ExtraHeaderItem) {
        extraId = bean.extraId
        ImageLoaderUtils.loadAvatar(itemView.context, bean.sendAvatar, itemView.findViewById<AvatarImageView>(R.id.avatarIv))
        itemView.findViewById<TextView>(R.id.userNameTv).text = bean.sendName

        val timeText = DateUtils.formatRelativeTime(bean.sendTime)
        itemView.findViewById<TextView>(R.id.timeTv).text = timeText
        itemView.findViewById<TextView>(R.id.revokeTv).visibility = if (!bean.onlyReadable && Myself.get().userId == bean.sendId) View.VISIBLE else View.GONE
    }
}

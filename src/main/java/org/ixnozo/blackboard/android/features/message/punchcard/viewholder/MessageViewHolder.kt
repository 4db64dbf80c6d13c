/*
 * Binds a RecordVoiceUser row: the sender label and relative time of its message, plus an avatar
 * taken from the message's classroom.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.viewholder

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixravel.coremedia.widget.RoundedImageView

import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.punchcard.model.RecordVoiceUser
import org.ixnozo.blackboard.android.utils.DateUtils
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils
import org.ixnozo.blackboard.android.utils.StringHelper

class MessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(bean: RecordVoiceUser) {
        // Without a message, nothing is bound.
        val message = bean.message ?: return

        // Name and time are filled in only for beans that carry a user; the avatar below does not
        // depend on it.
        if (bean.user != null) {
            itemView.findViewById<TextView>(R.id.nameTv).text = StringHelper.getSenderLabel(message)

            // Scheduled messages show their delivery time; all others show their creation time.
            val time = if (message.isScheduled) {
                message.deliveryTime
            } else {
                message.createTime
            }
            itemView.findViewById<TextView>(R.id.timeTv).text = DateUtils.formatRelativeTime(time)
        }

        message.classroom?.let {
            // A classroom with a badge id loads that badge, and one without falls back to the
            // bundled class image; with no classroom, the avatar is left untouched.
            if (it.badgeId != null) {
                ImageLoaderUtils.loadBadge(itemView.context, it.badgeId, it.badgeType, itemView.findViewById<RoundedImageView>(R.id.avatarIv))
            } else {
                ImageLoaderUtils.loadDrawableResource(itemView.context, R.drawable.img_class, itemView.findViewById<RoundedImageView>(R.id.avatarIv))
            }
        }
    }

}

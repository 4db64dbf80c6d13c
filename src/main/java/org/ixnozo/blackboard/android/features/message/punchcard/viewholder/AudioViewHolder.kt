/*
 * Binds one voice comment into a list row: the sender's avatar and shortened name, the formatted
 * audio duration, and a voice icon that animates only while the shared player is playing this
 * comment. The click handlers are set once in init and read commentDataWrapper, which each bind
 * replaces. A click therefore reports the item last bound, along with the current adapterPosition.
 * bind must run before any click can arrive, because the lateinit field is unset until then.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.viewholder

import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixravel.hunter.library.event.EventDispatcher

import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.punchcard.listener.PunchResultActionListener
import org.ixnozo.blackboard.android.features.message.punchcard.model.CommentDataWrapper
import org.ixnozo.blackboard.android.support.audio.AudioPlayerManager
import org.ixnozo.blackboard.android.support.audio.audioitems.AudioHelper
import org.ixnozo.blackboard.android.support.audio.helper.VoiceAnimHelper
import org.ixnozo.blackboard.android.ui.dialog.menu.PopupMenu
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils

/**
 * Shows a voice comment with its sender and the playback state of its audio.
 */
class AudioViewHolder(itemView: View, private val listener: PunchResultActionListener?) : RecyclerView.ViewHolder(itemView) {

    /**
     * Assigned by bind and read by every click handler; reading it before the first bind throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var commentDataWrapper: CommentDataWrapper

    /**
     * Handlers are attached only when a listener is supplied; with a null listener the row ignores
     * clicks and long presses entirely.
     */
    init {
        listener?.let {
            itemView.findViewById<RelativeLayout>(R.id.rl_layout).setOnClickListener {v ->
                EventDispatcher.onViewClick(v)
                listener.onClick(v, adapterPosition, commentDataWrapper)
            }
            itemView.findViewById<RelativeLayout>(R.id.rl_layout).setOnLongClickListener {v ->
                listener.onLongClick(v, adapterPosition, commentDataWrapper)
                // Returning true consumes the long press, so the row's plain click handler does
                // not also fire after it.
                true
            }
            itemView.findViewById<FrameLayout>(R.id.audioFl).setOnClickListener {v ->
                EventDispatcher.onViewClick(v)
                // Passes the audio icon view rather than the tapped frame, so the listener
                // receives the view that bind animates.
                listener.onCommentClick(itemView.findViewById<ImageView>(R.id.audioIv), adapterPosition, commentDataWrapper)
            }
            itemView.findViewById<FrameLayout>(R.id.moreFl).setOnClickListener { v ->
                EventDispatcher.onViewClick(v)
                listener.onLikeClick(v, adapterPosition, commentDataWrapper)
            }
        }
    }

    fun bind(bean:CommentDataWrapper) {
        commentDataWrapper = bean
        var senderName: String? = ""
        ImageLoaderUtils.loadAvatar(itemView.context, bean.commentData.sender?.avatar ?: "", itemView.findViewById(R.id.iv_head))
        bean.commentData.sender?.let {sender ->
            // Falls back to realname when displayName is null or empty. Without a sender, the name
            // stays "" and the avatar is the placeholder.
            senderName = if(!TextUtils.isEmpty(sender.displayName)) sender.displayName else sender.realname
            senderName?.let { name ->
                if (name.length > 12)
                    senderName = name.substring(0,12) + "..."
            }
        }
        itemView.findViewById<TextView>(R.id.tv_name).text = senderName
        val commentData = bean.commentData.comment
        val source = commentData.audio
        // Stores the wrapper on the row under the R.layout.activity_main key; anything reading the
        // bound item from this view must use that same key.
        itemView.findViewById<RelativeLayout>(R.id.rl_layout).setTag(R.layout.activity_main, bean)
        PopupMenu.trackTouchPosition(itemView.findViewById<RelativeLayout>(R.id.rl_layout))
        itemView.findViewById<TextView>(R.id.audioDurationTv).text = VoiceAnimHelper.formatDuration(source.duration)
        // animate the voice icon only while this comment's audio is the one playing
        val playingStatus = AudioPlayerManager.getInstance().getPlayingStatus()
        // Compares the player's current source with the cache key built from this comment's id.
        // The else branch matters because holders are recycled: without stopping the animation, a
        // row reused for another comment would keep animating.
        if (playingStatus != null &&
                playingStatus.getSource() != null &&
                playingStatus.getSource() == AudioHelper.buildCacheKey(itemView.context, commentData.id)) {
            VoiceAnimHelper.startAnimation(itemView.findViewById<ImageView>(R.id.audioIv))
        } else {
            VoiceAnimHelper.stopAnimation(itemView.findViewById<ImageView>(R.id.audioIv))
        }
    }
}

/*
 * Binds one comment row in a growth list. The row shows an avatar, a name cut to twelve
 * characters, span text from CommentSpanBuilder, and an optional voice clip with its duration and
 * playing animation. The constructor reads two skin colors once. It also wires click handlers that
 * forward to an OnCommentActionListener with the current adapterPosition and the wrapper last
 * given to bindComment. bindComment must run before any handler fires, since the wrapper is
 * lateinit.
 */
package org.ixnozo.blackboard.android.features.growth.viewholder

import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.chad.library.adapter.base.BaseViewHolder
import com.common.module.skin.SkinResources

import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.growth.callback.OnCommentActionListener
import org.ixnozo.blackboard.android.features.growth.presenter.GrowthCommentHolder
import org.ixnozo.blackboard.android.features.growth.support.CommentSpanBuilder
import org.ixnozo.blackboard.android.support.audio.AudioPlayerManager
import org.ixnozo.blackboard.android.support.audio.audioitems.AudioHelper
import org.ixnozo.blackboard.android.support.audio.helper.VoiceAnimHelper
import org.ixnozo.blackboard.android.ui.dialog.menu.PopupMenu
import org.ixnozo.blackboard.android.ui.widget.AvatarImageView
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils

class CommentViewHolder(itemView: View, listener: OnCommentActionListener<GrowthCommentHolder>?) : BaseViewHolder(itemView) {

    /**
     * Set by bindComment and read by every click handler; reading it before the first bind throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var commentWrapper: GrowthCommentHolder
    private var titleColor: String = ""
    private var neighborColor: String = ""

    init {
        PopupMenu.trackTouchPosition(itemView.findViewById<RelativeLayout>(R.id.rl_layout))

        // An ARGB int such as 0xFF333333 becomes "ff333333", and dropping the first two characters
        // removes the alpha, giving "#333333" for CommentSpanBuilder.
        titleColor = "#" + Integer.toHexString(SkinResources.getInstance().getColor2(R.color.com_title_color)).substring(2)//颜色是8位数-ffffffff
        neighborColor = "#" + Integer.toHexString(SkinResources.getInstance().getColor2(R.color.com_button_neighbor_color)).substring(2)//颜色是8位数-ffffffff

        // With a null listener no click handlers are set, so the row only displays.
        if (listener != null) {
            itemView.findViewById<RelativeLayout>(R.id.rl_layout).setOnClickListener {
                listener.onItemClick(it, adapterPosition, commentWrapper)
            }
            itemView.findViewById<RelativeLayout>(R.id.rl_layout).setOnLongClickListener {
                listener.onItemLongClick(it, adapterPosition, commentWrapper)
            }
            // Passes the audioIv icon rather than the tapped frame; a comment without audio
            // ignores the tap.
            itemView.findViewById<FrameLayout>(R.id.audioFl).setOnClickListener {
                val comment = commentWrapper.comment
                comment.audio?.let { _ ->
                    listener.onCommentClick(itemView.findViewById<ImageView>(R.id.audioIv), adapterPosition, comment)
                }
            }
            // The more button reports onCommentLongClick only when the comment has audio; for a
            // text-only comment the tap does nothing.
            itemView.findViewById<FrameLayout>(R.id.moreFl).setOnClickListener {
                val comment = commentWrapper.comment
                comment.audio?.let { _ ->
                    listener.onCommentLongClick(it, adapterPosition, comment)
                }
            }
        }
    }

    fun bindComment(bean: GrowthCommentHolder) {
        this.commentWrapper = bean
        val comment = commentWrapper.comment
        val author = comment.author
        if (author != null) {
            ImageLoaderUtils.loadAvatar(itemView.context, author.avatar, itemView.findViewById<AvatarImageView>(R.id.iv_head))
        }

        // Falls back to realname only when displayName is null or empty; with no author the name
        // is blank.
        var displayName = if (author != null) (if (TextUtils.isEmpty(author.displayName)) author.realname else author.displayName) else ""
        // A 15-character name becomes its first 12 characters plus "...", 15 in all; a name of
        // exactly 12 stays as it is.
        if (displayName.length > 12){
            displayName = displayName.substring(0, 12) + "..."
        }
        itemView.findViewById<TextView>(R.id.tv_name).text = displayName

        val charSequence = CommentSpanBuilder.buildComment(itemView.context, comment, titleColor, neighborColor)
        itemView.findViewById<TextView>(R.id.tv_target).text = charSequence

        val audio = comment.audio
        if (audio != null){
            itemView.findViewById<ConstraintLayout>(R.id.audioRootCl).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.audioDurationTv).text = VoiceAnimHelper.formatDuration(audio.duration)
            val playingStatus = AudioPlayerManager.getInstance().playingStatus

            // The clip counts as playing when the player's current source equals the cache key
            // built from this comment's id, so rebinding a recycled row starts or stops the
            // animation to match the player.
            val isPlaying = playingStatus?.source != null && playingStatus.source == AudioHelper.buildCacheKey(itemView.context, comment.id)
            if (isPlaying) {
                VoiceAnimHelper.startAnimation(itemView.findViewById<ImageView>(R.id.audioIv))
            } else {
                VoiceAnimHelper.stopAnimation(itemView.findViewById<ImageView>(R.id.audioIv))
            }

        }else{
            itemView.findViewById<ConstraintLayout>(R.id.audioRootCl).visibility = View.GONE
        }
    }

    companion object

}

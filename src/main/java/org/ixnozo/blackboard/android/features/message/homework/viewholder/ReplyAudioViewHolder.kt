/*
 * Binds one audio reply in a homework comment thread: sender avatar, short name and relative time,
 * an optional reply prefix plus text, the audio duration, and a playing animation. Taps on the
 * row, the audio frame and the more frame, plus long presses, go to an optional action listener.
 * Each call carries the adapter position and the wrapper that bind last stored. Each bind reads
 * the animation state from the shared AudioPlayerManager, so rebinding a row refreshes it.
 */
package org.ixnozo.blackboard.android.features.message.homework.viewholder

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixravel.commons.StringUtils
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.facade.ClassroomUserFacade
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.homework.callback.HomeworkCommentActionListener
import org.ixnozo.blackboard.android.features.message.homework.helper.HomeworkResultHelper
import org.ixnozo.blackboard.android.features.message.homework.model.HomeworkCommentDataWrapper
import org.ixnozo.blackboard.android.support.audio.AudioPlayerManager
import org.ixnozo.blackboard.android.support.audio.audioitems.AudioHelper
import org.ixnozo.blackboard.android.support.audio.helper.VoiceAnimHelper
import org.ixnozo.blackboard.android.ui.dialog.menu.PopupMenu
import org.ixnozo.blackboard.android.ui.widget.AvatarImageView
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.DateUtils
import org.ixnozo.blackboard.android.utils.FaceUtils
import org.ixnozo.blackboard.android.utils.SpanUtils
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils

class ReplyAudioViewHolder(
  itemView: View,
  private val listener: HomeworkCommentActionListener?,
) : RecyclerView.ViewHolder(itemView) {

  init {

    // With no listener, no click or long-click handlers are attached and PopupMenu touch tracking
    // is skipped.
    if (listener != null) {
      itemView.setOnClickListener { v ->
        EventDispatcher.onViewClick(v)
        listener?.onCommentClick(v, adapterPosition, commentDataWrapper)
      }

      itemView.setOnLongClickListener { v ->
        listener?.onCommentLongClick(v, adapterPosition, commentDataWrapper)
        // Returning true consumes the long press, so the plain click handler does not also fire.
        true
      }

      itemView.findViewById<FrameLayout>(R.id.audioFl).setOnClickListener { v ->
        EventDispatcher.onViewClick(v)
        // Passes the audio icon rather than the tapped frame, so the listener gets the same view
        // that bind animates.
        listener?.onCommentReply(itemView.findViewById<ImageView>(R.id.audioIv), adapterPosition, commentDataWrapper)
      }

      itemView.findViewById<FrameLayout>(R.id.moreFl).setOnClickListener { v ->
        EventDispatcher.onViewClick(v)
        // Taps on the more frame are routed to onCommentDelete.
        listener?.onCommentDelete(v, adapterPosition, commentDataWrapper)
      }

      PopupMenu.trackTouchPosition(itemView)
    }
  }

  private lateinit var commentDataWrapper: HomeworkCommentDataWrapper

  fun bind(bean: HomeworkCommentDataWrapper) {
    this.commentDataWrapper = bean

    val senderProfile = ClassroomUserFacade.getInstance().getUserByIdAndClassroom(bean.commentData.sender, bean.homeworkResult.classroomId)
    if (senderProfile != null) {
      ImageLoaderUtils.loadAvatar(itemView.context, senderProfile.avatar, itemView.findViewById<AvatarImageView>(R.id.iv_head))
    } else {
      ImageLoaderUtils.loadAvatar(itemView.context, "", itemView.findViewById<AvatarImageView>(R.id.iv_head))
    }
    val receiverProfile = ClassroomUserFacade.getInstance().getUserByIdAndClassroom(bean.commentData.beReplyUser, bean.homeworkResult.classroomId)

    itemView.findViewById<TextView>(R.id.tv_name).text = HomeworkResultHelper.getShortDisplayName(senderProfile)

    itemView.findViewById<TextView>(R.id.tv_time).text = DateUtils.formatRelativeTime(bean.commentData.comment.timestamp)

    val replyTipText = HomeworkResultHelper.buildReplyPrefix(itemView.context, receiverProfile)

    ContentUtils.setTextWithLinks(itemView.context, bean.commentData.comment.content, itemView.findViewById<TextView>(R.id.tv_content))

    // The content view is hidden only when the comment text and the reply prefix are both empty. A
    // non-empty prefix with no text still shows the prefix alone.
    if (StringUtils.isEmpty(bean.commentData.comment.content)
      && replyTipText.isEmpty()) {
      itemView.findViewById<TextView>(R.id.tv_content).visibility = View.GONE
    } else {
      itemView.findViewById<TextView>(R.id.tv_content).visibility = View.VISIBLE

      val builder = SpanUtils()
        .append(FaceUtils.toSpannedHtml(replyTipText))
        .append(FaceUtils.toSpanned(bean.commentData.comment.content))
      itemView.findViewById<TextView>(R.id.tv_content).text = builder.create()
    }

    val audio = bean.commentData.comment.audio

    itemView.findViewById<TextView>(R.id.audioDurationTv).text = VoiceAnimHelper.formatDuration(audio.duration)

    // Animate only when this comment's audio is the one currently playing
    AudioPlayerManager.getInstance().playingStatus?.run {
      // A match means the player's source equals the cache key built from this comment's id.
      // Because run is inline, the return leaves bind itself and skips the stopAnimation call
      // below.
      if (this.source != null && this.source == AudioHelper.buildCacheKey(itemView.context, bean.commentData.comment.id)) {

        VoiceAnimHelper.startAnimation(itemView.findViewById(R.id.audioIv))
        return
      }
    }
    // Reached when nothing is playing or another source is playing. It clears any animation left
    // on a recycled row.
    VoiceAnimHelper.stopAnimation(itemView.findViewById(R.id.audioIv))


  }
}

/*
 * Renders a reply comment as a single span-built text. CommentSpanBuilder combines the replied-to
 * user, sender, images, audio and content using the skin colors. The ClickableSpan created in bind
 * calls that bind's callback with the bound wrapper, and LinkMovementMethod lets the span receive
 * taps. Taps and long presses on the text go to the listener with the last bound wrapper.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.viewholder

import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.common.module.skin.SkinResources
import com.ixravel.hunter.library.event.EventDispatcher

import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.growth.support.CommentSpanBuilder
import org.ixnozo.blackboard.android.features.message.punchcard.listener.PunchResultActionListener
import org.ixnozo.blackboard.android.features.message.punchcard.model.CommentDataWrapper
import org.ixnozo.blackboard.android.ui.dialog.menu.PopupMenu
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils

/**
 * Shows a reply comment as styled text, with a clickable span for its attachments.
 */
class CommentReplyViewHolder(itemView: View, private val listener: PunchResultActionListener?) : RecyclerView.ViewHolder(itemView) {

    /**
     * getColor returns an ARGB int, and substring(2) drops the alpha digits to form "#RRGGBB"; for
     * example 0xFF333333 gives "ff333333" and then "#333333". The colors are read once per holder,
     * so a later skin change appears only in holders created after it.
     */
    private val textColor = "#" + Integer.toHexString(SkinResources.getInstance().getColor(R.color.com_title_color)).substring(2)
    private val neighborColor = "#" + Integer.toHexString(SkinResources.getInstance().getColor(R.color.com_button_neighbor_color)).substring(2)

    private lateinit var commentDataWrapper: CommentDataWrapper

    init {
        listener?.let {
            itemView.findViewById<TextView>(R.id.tv_target).setOnClickListener {v ->
                EventDispatcher.onViewClick(v)
                listener.onClick(v, adapterPosition, commentDataWrapper)
            }
            itemView.findViewById<TextView>(R.id.tv_target).setOnLongClickListener {v ->
                listener.onLongClick(v, adapterPosition, commentDataWrapper)
                true
            }
        }
        // Touch tracking is registered once per holder here, not on every bind.
        PopupMenu.trackTouchPosition(itemView.findViewById<TextView>(R.id.tv_target))
    }

    fun bind(bean: CommentDataWrapper, punchCommentImageClickBack:(CommentDataWrapper) -> Unit) {
        commentDataWrapper = bean
        val sender = bean.commentData.sender
        ImageLoaderUtils.loadAvatar(itemView.context, sender?.avatar ?: "", itemView.findViewById(R.id.iv_head))
        itemView.findViewById<TextView>(R.id.tv_target).text =
                CommentSpanBuilder.buildReplyWithSpan(itemView.context, bean.commentData.beReplyUser, sender, bean.commentData.comment.images, bean.commentData.comment.audio, bean.commentData.comment.content,
                textColor,
                neighborColor,
                object :ClickableSpan() {
                    // Each bind creates a new span capturing that bind's bean and callback, so a
                    // tap always refers to the currently shown comment.
                    override fun onClick(widget: View) {
                        EventDispatcher.onViewClick(widget)
                        punchCommentImageClickBack.invoke(bean)
                    }

                    // Replaces the default link look with the skin's assist color and no
                    // underline.
                    override fun updateDrawState(ds: TextPaint) {
                        ds.color = SkinResources.getInstance().getColor(R.color.vi_assist_color)
                        ds.isUnderlineText = false
                    }

                }
        )
        // Without a movement method the TextView does not route taps to ClickableSpan, and the
        // attachment callback would never run.
        itemView.findViewById<TextView>(R.id.tv_target).movementMethod = LinkMovementMethod.getInstance()
        // Stores the bound wrapper under the R.id.pager key, a different key from the one the
        // audio holder uses; readers must match the key per holder.
        itemView.findViewById<TextView>(R.id.tv_target).setTag(R.id.pager, bean)
    }
}

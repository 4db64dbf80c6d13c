/*
 * Shows a topic's comments as RecyclerView rows. The layout is chosen by the adapter's fixed
 * direction, not by view type. Each bind wires the row's click and long-click callbacks and shows
 * an audio block only when the comment's audio id is non-empty. When an author is present, it
 * builds the text through CommentTextBuilder, then makes URLs in that text open through
 * ContentUtils. commentClickListener is read at bind time to choose plain or clickable text, but
 * the other callbacks are looked up only when a click happens.
 */
package org.ixnozo.blackboard.android.features.message.topic.adapter

import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.common.module.skin.SkinResources
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.Comment
import com.ixravel.logic.model.Direction
import java.util.regex.Pattern
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.callback.BiCallback
import org.ixnozo.blackboard.android.features.message.common.helper.linkify.LinkHelper
import org.ixnozo.blackboard.android.features.message.common.helper.linkify.LinkListener
import org.ixnozo.blackboard.android.features.message.topic.comment.CommentTextBuilder
import org.ixnozo.blackboard.android.features.message.topic.listener.TopicCommentListener
import org.ixnozo.blackboard.android.support.audio.helper.VoiceAnimHelper
import org.ixnozo.blackboard.android.ui.widget.ClickableSpanTextView
import org.ixnozo.blackboard.android.ui.widget.movement.SpanLinkMovementMethod
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.StringHelper

/**
 * direction fixes one layout and one text view id for every row. onTopicAudioListener receives
 * audio-frame clicks and more-button actions, and loads the image into audioIv.
 */
class CommentAdapter(
    private val position: Int,
    private val comments: List<Comment>,
    private val direction: Direction,
    private val onTopicAudioListener: TopicCommentListener
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * 只需要实例化构造函数即可
     */
    private lateinit var commentStyleHelper: CommentTextBuilder
    /**
     * On a long-press of the audio frame, this receives the frame's parent view and the row
     * position.
     */
    var viewClickListener: BiCallback<View, Int>? = null
    /**
     * If this is non-null when a row is bound, that row's text is built as a clickable span; if
     * null, the row gets plain styled text.
     */
    var commentClickListener: BiCallback<Comment, Int>? = null
    /**
     * The result of clickHandler is ignored. The result of longClickHandler is returned to the
     * view, and false is returned when longClickHandler is null.
     */
    var clickHandler: ((Int, View) -> Boolean)? = null
    var longClickHandler: ((Int, View) -> Boolean)? = null

    private inner class IncomingViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView)


    private inner class OutgoingViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView)


    /**
     * viewType is ignored because every row inflates the layout for direction, so incoming and
     * outgoing holders never mix in one adapter.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (direction) {
            Direction.INCOMING -> {
                IncomingViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.listview_comment_item_incoming, parent, false)
                )
            }

            Direction.OUTGOING -> {
                OutgoingViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.listview_comment_item_outgoing, parent, false)
                )
            }
        }
    }

    override fun getItemCount(): Int = comments.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val comment = comments[position]
        holder.itemView.setOnClickListener {
            EventDispatcher.onViewClick(it)
            clickHandler?.invoke(position, holder.itemView)
        }
        holder.itemView.setOnLongClickListener {
            longClickHandler?.invoke(position, holder.itemView) ?: false
        }
        // This uses the same direction split as onCreateViewHolder, so the id lookup matches the
        // layout that was inflated.
        val textView = when (direction) {
            Direction.INCOMING ->
                holder.itemView.findViewById<ClickableSpanTextView>(R.id.tv_left_comment)

            Direction.OUTGOING ->
                holder.itemView.findViewById<ClickableSpanTextView>(R.id.tv_right_comment)
        }
        // An audio block needs a non-null audio and an id that StringHelper reports non-empty. In
        // every other case audioRootCl is set to GONE, which resets recycled rows that were
        // visible before.
        if (comment.audio != null) {
            if (StringHelper.isNotEmpty(comment.audio!!.id)) {
                holder.itemView.findViewById<ConstraintLayout>(R.id.audioRootCl).visibility =
                    View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.audioDurationTv).text =
                    VoiceAnimHelper.formatDuration(comment.audio!!.duration)
                // Stores this row's position on audioFl as a tag under the R.layout.activity_main
                // key.
                holder.itemView.findViewById<FrameLayout>(R.id.audioFl).setTag(R.layout.activity_main,position)
                holder.itemView.findViewById<FrameLayout>(R.id.audioFl).setOnClickListener {
                    EventDispatcher.onViewClick(it)
                    // The second argument is comments.indexOf(comment), the first equal match. If
                    // equal comments repeat, it can differ from position.
                    onTopicAudioListener.onCommentImageClick(
                        comments[position], comments.indexOf(comment),
                        holder.itemView.findViewById(R.id.audioIv)
                    )
                }
                holder.itemView.findViewById<FrameLayout>(R.id.audioFl).setOnLongClickListener { v ->
                    viewClickListener?.let {
                        // Reports the frame's parent, not the frame itself. Returning true
                        // consumes the long-press.
                        it.accept(v.parent as View, position)
                    }

                    true
                }
                holder.itemView.findViewById<FrameLayout>(R.id.moreFl).setOnClickListener {
                    EventDispatcher.onViewClick(it)
                    onTopicAudioListener.onCommentAction(position, comment)
                }
                onTopicAudioListener.loadImage(
                    holder.itemView.findViewById<ImageView>(R.id.audioIv),
                    comment.id
                )
            } else {
                holder.itemView.findViewById<ConstraintLayout>(R.id.audioRootCl).visibility =
                    View.GONE
            }
        } else {
            holder.itemView.findViewById<ConstraintLayout>(R.id.audioRootCl).visibility =
                View.GONE
        }
        // Text is built only when an author exists; author-less comments show empty text.
        if (comment.author != null) {
            val span: Spanned
            // A new builder is created on every bind with this row's context and replaces the
            // previous one.
            commentStyleHelper = CommentTextBuilder(holder.itemView.context)
            if (commentClickListener == null) {
                span = commentStyleHelper.buildCommentText(comment)
            } else {
                span = commentStyleHelper.buildCommentSpan(comment, object : ClickableSpan() {
                    override fun onClick(view: View) {
                        EventDispatcher.onViewClick(view)
                        commentClickListener?.let {
                            // Reports the position given to the constructor, not the tapped row's
                            // index.
                            it.accept(comment, this@CommentAdapter.position)
                        }
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        // The span is drawn without underline in the skin provider's
                        // vi_assist_color. The links added below read the same resource id through
                        // ContextCompat.
                        ds.color = SkinResources.getProvider().getColor2(R.color.vi_assist_color);
                        ds.isUnderlineText = false
                    }
                })
            }
            textView.text = span
            // This movement method lets the ClickableSpan regions respond to taps.
            textView.setSpanLinkMovementMethod(SpanLinkMovementMethod.sInstance)
        } else {
            textView.text = ""
        }
        val pattern: Pattern = Pattern.compile(
            "(((http|ftp|https|file)://)|((?<!((http|ftp|https|file)://))www\\.))\\S+?\\.\\S+(?=(\\[|[\\u4e00-\\u9fa5]|&nbsp;|\\s|　|<br />|$|[<>]))",
            Pattern.CASE_INSENSITIVE
        )
        textView.setLinkTextColor(
            ContextCompat.getColor(
                holder.itemView.context,
                R.color.vi_assist_color
            )
        )
        // Runs after textView.text is set, so links are searched in the built span, or in the
        // empty text for author-less comments.
        LinkHelper.applyLinks(textView, pattern, "", object : LinkListener() {
            override fun onLinkClick(link: String) {
                super.onLinkClick(link)
                ContentUtils.openUrl(holder.itemView.context, link)
            }
        })
        textView.isFocusable = false
    }
}

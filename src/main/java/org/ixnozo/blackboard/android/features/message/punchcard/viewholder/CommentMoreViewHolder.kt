/*
 * Binds the footer row under a punch result's comments. It shows a total-count text only when the
 * comment list holds 10 or more entries, and it shows a spacer view when hideBottomView is true. A
 * tap on the root forwards the last bound CommentMoreSpace, so bind must run before any tap.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.viewholder

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixravel.hunter.library.event.EventDispatcher

import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.callback.ItemClickListener
import org.ixnozo.blackboard.android.features.message.punchcard.model.CommentMoreSpace

/**
 * Footer of a comment list: shows the total count once there are many comments.
 */
class CommentMoreViewHolder(itemView : View, private val listener: ItemClickListener<CommentMoreSpace>?) : RecyclerView.ViewHolder(itemView) {

    private lateinit var commentMoreSpace:CommentMoreSpace

    init {
        // Unlike the other holders, this handler is attached even when the listener is null; the
        // click still goes to EventDispatcher, and only the listener call is skipped.
        itemView.findViewById<LinearLayout>(R.id.rootLl).setOnClickListener {
            EventDispatcher.onViewClick(it)
            listener?.onItemClick(it, adapterPosition, commentMoreSpace)
        }
    }


    fun bind(bean: CommentMoreSpace, hideBottomView: Boolean) {
        commentMoreSpace = bean
        // the total count is only shown once the list holds ten or more comments
        val showDialog = bean.punchResult.commentList.size >= 10
        // With 12 comments the resource string is formatted with 12. Below 10 the text is not
        // reset, so a recycled view may keep stale text, but it is hidden by GONE on the next
        // line.
        if (showDialog) itemView.findViewById<TextView>(R.id.commentMoreTv).text = String.format(itemView.context.resources.getString(R.string.total_message_num), bean.punchResult.commentList.size)
        itemView.findViewById<TextView>(R.id.commentMoreTv).visibility = if (showDialog) View.VISIBLE else View.GONE
        itemView.findViewById<View>(R.id.commentMoreSpaceView).visibility = if (hideBottomView) View.VISIBLE else View.GONE
    }
}

/*
 * Shows a footer row with the total number of comments in the homework comment list and reports
 * taps on it to an optional listener. The click handler set up in init passes on the current
 * adapter position and the model that bind last stored.
 */
package org.ixnozo.blackboard.android.features.message.homework.viewholder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixravel.hunter.library.event.EventDispatcher
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.callback.ItemClickListener
import org.ixnozo.blackboard.android.features.message.homework.model.HomeworkCommentMoreSpace

class CommentMoreViewHolder(itemView: View, private val listener: ItemClickListener<HomeworkCommentMoreSpace>?) : RecyclerView.ViewHolder(itemView) {
  init {
    itemView.findViewById<TextView>(R.id.commentMoreTv).setOnClickListener { v ->
      EventDispatcher.onViewClick(v)
      listener?.onItemClick(v, adapterPosition, commentMoreSpace)
    }
  }

  private lateinit var commentMoreSpace: HomeworkCommentMoreSpace

  /**
   * Text is set only when the row is visible. With 11 comments the row shows the formatted string
   * with 11 and is VISIBLE. With 10 or fewer it is GONE and its text is left unchanged.
   */
  fun bind(bean: HomeworkCommentMoreSpace) {
    this.commentMoreSpace = bean

    val total = bean.homeworkResult.commentList.size
    // The "more" entry is only shown once there are more than 10 comments
    val visible = total > 10
    if (visible) {
      itemView.findViewById<TextView>(R.id.commentMoreTv).text = String.format(itemView.context.resources.getString(R.string.total_message_num), total)
    }
    itemView.findViewById<TextView>(R.id.commentMoreTv).visibility = if (visible) View.VISIBLE else View.GONE
  }
}

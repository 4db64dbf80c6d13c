/*
 * Shows a reminder row whose button state and caption come from a HomeworkRemind passed to bind.
 * The constructor attaches a single click handler that reads whichever item was bound last, so one
 * holder can be reused for different rows. When isNeedRemind is false the whole reminder frame is
 * hidden. When it is true, canRemind decides between an active button with the remind caption and
 * a dimmed, disabled button with the already-reminded caption, and both captions show remindCount.
 */
package org.ixnozo.blackboard.android.features.message.homework.viewholder

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixravel.hunter.library.event.EventDispatcher

import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.homework.callback.HomeworkRemindClickListener
import org.ixnozo.blackboard.android.features.message.homework.model.HomeworkRemind

class HomeworkRemindViewHolder(
    itemView: View, private val listener: HomeworkRemindClickListener?
) : RecyclerView.ViewHolder(itemView) {

    /**
     * Assigned only in bind, so bind must run before any click can reach the handler, or the
     * lateinit read throws.
     */
    private lateinit var homeworkRemind: HomeworkRemind

    init {
        itemView.findViewById<TextView>(R.id.remindBtn).setOnClickListener {
            EventDispatcher.onViewClick(it)
            // This check stops the listener for items that cannot be reminded, in addition to
            // disabling the button in bind.
            if (!homeworkRemind.canRemind) return@setOnClickListener
            listener?.onRemindClick(itemView, adapterPosition, homeworkRemind)
        }
    }

    fun bind(homeworkRemind: HomeworkRemind) {
        this.homeworkRemind = homeworkRemind

        val remindFl = itemView.findViewById<FrameLayout>(R.id.remindFl)

        if (homeworkRemind.isNeedRemind) {
            remindFl.visibility = View.VISIBLE

            if (homeworkRemind.canRemind) {
                itemView.findViewById<TextView>(R.id.remindBtn).isEnabled = true
                itemView.findViewById<TextView>(R.id.remindBtn).alpha = 1f
                itemView.findViewById<TextView>(R.id.unReviewTv).setText(
                    itemView.context.getString(
                        R.string.homework_result_remind,
                        homeworkRemind.remindCount
                    )
                )
            } else {
                // A disabled button at 0.3 alpha marks the reminder as already sent, and the
                // caption switches to the reminded text.
                itemView.findViewById<TextView>(R.id.remindBtn).isEnabled = false
                itemView.findViewById<TextView>(R.id.remindBtn).alpha = 0.3f
                itemView.findViewById<TextView>(R.id.unReviewTv).setText(
                    itemView.context.getString(
                        R.string.homework_result_reminded,
                        homeworkRemind.remindCount
                    )
                )
            }
        } else {
            remindFl.visibility = View.GONE
        }
    }
}

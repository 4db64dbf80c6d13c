/*
 * Shows a row with a label followed by a count and, when the item is not read-only, an action icon
 * and action text. Tapping the action text reports the click to EventDispatcher and then passes
 * the bound message to the optional callback. The listener is attached once in init but reads the
 * message field that bind sets, so bind must run before any tap.
 */
package org.ixnozo.blackboard.android.features.message.notice.adapter.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.homework.callback.MessageCallback
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageHomeworkKeepAdd

class KeepAddViewHolder(
    itemView: View,
    callback: MessageCallback?
) : RecyclerView.ViewHolder(itemView) {

    /**
     * Set only by bind; a tap before the first bind throws UninitializedPropertyAccessException.
     */
    private lateinit var message: Message
    private val keepAddLabel: String

    init {
        val llKeepAdd = itemView.findViewById<TextView>(R.id.tv_homeworkKeepAdd)
        llKeepAdd.setOnClickListener {
            EventDispatcher.onViewClick(it)
            callback?.onMessage(message)
        }

        // Read once per holder from resources and reused on every bind.
        keepAddLabel = itemView.context.getString(R.string.homework_keep_add)
    }

    fun bind(bean: MessageHomeworkKeepAdd) {
        message = bean.message
        // For a bean with size 3 the text is the label followed by "(3)".
        itemView.findViewById<TextView>(R.id.tv_extraCount).text = "$keepAddLabel(${bean.size})"
        // Both branches set visibility for the icon and the text, so a recycled holder never keeps
        // the previous item's state.
        if (!bean.onlyReadable) {
            itemView.findViewById<ImageView>(R.id.iv_homeworkKeepAdd).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.tv_homeworkKeepAdd).visibility = View.VISIBLE
        } else {
            itemView.findViewById<ImageView>(R.id.iv_homeworkKeepAdd).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.tv_homeworkKeepAdd).visibility = View.GONE
        }
    }

}

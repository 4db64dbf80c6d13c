package org.ixnozo.blackboard.android.features.message.homework.helper

import android.view.View
import android.widget.TextView
import org.ixnozo.blackboard.android.R

/**
 * The homework list's unread marks: the banner of new messages and the count of unread extra
 * homework.
 */
object UnreadIndicatorHelper {

    /** Shows the banner with the count when there are new messages, else hides it. */
    @JvmStatic
    fun showNewMessageTip(count: Int, container: View, counterView: TextView, tipView: TextView) {
        if (count > 0) {
            container.visibility = View.VISIBLE
            counterView.text = count.toString()
            tipView.text = tipView.context.getString(R.string.homework_new_message_tip)
        } else {
            container.visibility = View.GONE
        }
    }

    /** Shows the count of unread items, hidden when there is none. */
    @JvmStatic
    fun showUnreadCount(count: Int, unreadView: TextView) {
        unreadView.visibility = if (count > 0) View.VISIBLE else View.GONE
        unreadView.text = if (count > 99) "99+" else count.toString()
    }
}

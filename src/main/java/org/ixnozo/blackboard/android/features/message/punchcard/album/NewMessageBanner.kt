/*
 * Toggles a banner from an unread count, writing the count and a fixed tip string into two text
 * views when the count is positive.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.album

import android.view.View
import android.widget.TextView
import org.ixnozo.blackboard.android.R

object NewMessageBanner {

    @JvmStatic
    fun showNewMessageTip(
        count: Int,
        newMsgContainer: View,
        layoutNewMessageContentTv: TextView,
        newMsgTip: TextView
    ) {
        val context = layoutNewMessageContentTv.context
        val resources = context.resources

        if (count > 0) {
            newMsgContainer.visibility = View.VISIBLE
            layoutNewMessageContentTv.text = count.toString()
            newMsgTip.text = resources.getString(R.string.punch_card_home_new_message_top)
        } else {
            // Zero or a negative count uses GONE, so the hidden banner takes no layout space; the
            // text views keep their old values.
            newMsgContainer.visibility = View.GONE
        }
    }

}

/*
 * Opens the punch-card home screen for any of the three punch-card categories when tapped in
 * search. Messages scheduled in the future return early, and the context must be an Activity.
 */
package org.ixnozo.blackboard.android.features.search.click

import android.app.Activity
import android.content.Context
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.features.message.punchcard.activity.PunchCardHomeActivity
import org.ixnozo.blackboard.android.features.search.SearchMessageFilter

class PunchCardMessageHandler(private val context: Context) : SearchMessageFilter() {
    override fun getCategories(): MutableList<Message.Category> = mutableListOf(Message.Category.PUNCHCARD, Message.Category.BLANK_PUNCHCARD, Message.Category.SELECT_PUNCHCARD)

    override fun handleMessage(message: Message) {
        if (isScheduledInFuture(message)) return
        PunchCardHomeActivity.start(context as Activity, message)
    }
}

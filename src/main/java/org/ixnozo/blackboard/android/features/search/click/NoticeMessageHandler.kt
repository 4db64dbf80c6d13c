/*
 * Opens the notice detail screen for notice and registration-notice messages tapped in search. A
 * message scheduled in the future is ignored here, and the context must be an Activity.
 */
package org.ixnozo.blackboard.android.features.search.click

import android.app.Activity
import android.content.Context
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.features.message.notice.activity.NoticeDetailActivity
import org.ixnozo.blackboard.android.features.search.SearchMessageFilter

class NoticeMessageHandler(private val context: Context) : SearchMessageFilter() {
	override fun getCategories(): MutableList<Message.Category> = mutableListOf(Message.Category.NOTICE_MESSAGE, Message.Category.REGISTRATION_NOTICE)

	override fun handleMessage(message: Message) {
		if (isScheduledInFuture(message)) return
		NoticeDetailActivity.start(context as Activity, message)
	}
}

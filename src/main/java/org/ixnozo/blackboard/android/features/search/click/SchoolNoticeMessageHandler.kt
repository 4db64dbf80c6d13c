/*
 * Claims school-notice messages for search click dispatch with an empty handler, so tapping one
 * does nothing.
 */
package org.ixnozo.blackboard.android.features.search.click

import android.content.Context
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.features.search.SearchMessageFilter

class SchoolNoticeMessageHandler(private val context: Context) : SearchMessageFilter() {
	override fun getCategories(): MutableList<Message.Category> = mutableListOf(Message.Category.SCHOOL_NOTICE)

	override fun handleMessage(message: Message) {
	}
}

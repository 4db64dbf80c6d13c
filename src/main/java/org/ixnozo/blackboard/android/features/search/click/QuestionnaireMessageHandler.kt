/*
 * Opens the URL of a tapped questionnaire message with a userToken segment and the current user's
 * token appended. When the questionnaire or its URL is null, nothing opens.
 */
package org.ixnozo.blackboard.android.features.search.click

import android.content.Context
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.features.search.SearchMessageFilter
import org.ixnozo.blackboard.android.utils.ContentUtils

class QuestionnaireMessageHandler(private val context: Context) : SearchMessageFilter() {
	override fun getCategories(): MutableList<Message.Category> = mutableListOf(Message.Category.QUESTIONNAIRE)

	override fun handleMessage(message: Message) {
		message.questionnaire?.url?.let {
			ContentUtils.openUrl(context, "${it}-userToken-${Myself.get().token}")
		}
	}
}

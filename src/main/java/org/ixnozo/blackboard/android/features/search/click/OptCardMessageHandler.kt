/*
 * Claims opt-card messages for search click dispatch but does nothing with them, so tapping one
 * has no effect.
 */
package org.ixnozo.blackboard.android.features.search.click

import android.content.Context
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.features.search.SearchMessageFilter

class OptCardMessageHandler(private val context: Context) : SearchMessageFilter() {
	override fun getCategories(): MutableList<Message.Category> = mutableListOf(Message.Category.OPT_CARD_MESSAGE)

	override fun handleMessage(message: Message) {

	}
}

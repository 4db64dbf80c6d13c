/*
 * Opens the oral-calculation detail screen for a message tapped in search, unless the message is
 * scheduled in the future.
 */
package org.ixnozo.blackboard.android.features.search.click

import android.content.Context
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.features.message.oralcalculate.activity.OralCalculationDetailActivity
import org.ixnozo.blackboard.android.features.search.SearchMessageFilter

class OralCalculationMessageHandler(private val context: Context) : SearchMessageFilter() {
	override fun getCategories(): MutableList<Message.Category> = mutableListOf(Message.Category.ORAL_CALCULATION_MESSAGE)

	override fun handleMessage(message: Message) {
		if (isScheduledInFuture(message)) return
		// Unlike most handlers here, the context is passed without a cast to Activity, and the
		// trailing flag is set to true.
		OralCalculationDetailActivity.start(context, message, true)
	}
}

/*
 * Opens the periodic oral-calculation detail screen for a message tapped in search, and ignores
 * messages scheduled in the future. The context must be an Activity, because it is cast before
 * launching.
 */
package org.ixnozo.blackboard.android.features.search.click

import android.app.Activity
import android.content.Context
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.features.message.oralcalculate.activity.PeriodOralCalculationDetailActivity
import org.ixnozo.blackboard.android.features.search.SearchMessageFilter

class PeriodOralCalculationMessageHandler(private val context: Context) : SearchMessageFilter() {
	override fun getCategories(): MutableList<Message.Category> = mutableListOf(Message.Category.ORAL_CALCULATION_PERIOD_MESSAGE)

	override fun handleMessage(message: Message) {
		if (isScheduledInFuture(message)) return
		PeriodOralCalculationDetailActivity.launch(context as Activity, message)
	}
}

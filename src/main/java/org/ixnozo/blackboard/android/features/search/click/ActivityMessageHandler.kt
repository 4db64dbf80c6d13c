/*
 * Opens the activity detail screen for an activity message tapped in search, and skips messages
 * scheduled in the future. Before launching, it stores the message in a companion field that all
 * instances share. Each boolean later posted to the bus subject is then written into the
 * availability of whichever message was stored last.
 */
package org.ixnozo.blackboard.android.features.search.click

import android.app.Activity
import android.content.Context
import com.common.module.rx.DisposableManager
import com.common.module.rx.RxBusUtils
import com.ixravel.logic.model.Message
import io.reactivex.functions.Consumer
import org.ixnozo.blackboard.android.features.message.activity.activity.ActivityDetailActivity
import org.ixnozo.blackboard.android.features.search.SearchMessageFilter

class ActivityMessageHandler(private val context: Context) : SearchMessageFilter() {
	override fun getCategories(): MutableList<Message.Category> = mutableListOf(Message.Category.ACTIVITY)

	override fun handleMessage(message: Message) {
		if (isScheduledInFuture(message)) return
		clicked = message
		// The subscription is made only when the subject does not yet exist for this context, so
		// repeated taps do not stack consumers.
		if (!RxBusUtils.hasSubject(context, "CHANGE_SEND_ACTIVITY_RESULT")) {
			DisposableManager.getInstance().add(
				context,
				RxBusUtils
					.getOrCreateSubject(context, "CHANGE_SEND_ACTIVITY_RESULT", Boolean::class.java)
					.subscribe(ActivityAvailableConsumer())
			)
		}
		ActivityDetailActivity.start(context as Activity, message)
	}

	// Results go to the most recently clicked message, not the one the subscription was made for.
	private class ActivityAvailableConsumer : Consumer<Any> {
		override fun accept(value: Any?) {
			// The cast assumes the subject only carries Boolean values; a null or non-Boolean
			// value throws.
			setAvailable(value as Boolean)
		}

		private fun setAvailable(value: Boolean) {
			clicked?.activity?.setAvailable(value)
		}
	}

	companion object {
		private var clicked: Message? = null
	}
}

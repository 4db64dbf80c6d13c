/*
 * Binds activity-type message cards and handles taps on their action button. convert sets the
 * button text from the participation flag, then shows the action row only while the message is not
 * the viewer's own or observed and has not expired. A tap runs trackMessageClick, which opens the
 * activity detail screen. Before that, the first tap in a given context subscribes to a boolean
 * result subject. From then on every result updates the availability of whichever message was
 * clicked last, held in the shared companion field.
 */
package org.ixnozo.blackboard.android.features.message.home.adapter.msglist

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.common.module.rx.DisposableManager
import com.common.module.rx.RxBusUtils
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.activity.activity.ActivityDetailActivity

open class ActivityMessageDelegate : MessageCardAdapter() {

	override fun convert(holder: BaseViewHolder?, message: Message?, position: Int) {
		super.convert(holder, message, position)
		if (message == null) return

		val tvAction = holder?.getView<TextView>(R.id.tv_action)
		val tvActionStatus = holder?.getView<TextView>(R.id.tv_action_status)

		// Participants see only the continue label; the status text is made INVISIBLE rather than
		// GONE, so it still takes up layout space.
		if (message.isParticipate) {
			tvActionStatus?.visibility = View.INVISIBLE
			tvAction?.setText(R.string.punch_participate_continue)
		} else {
			tvActionStatus?.visibility = View.VISIBLE
			tvActionStatus?.setText(R.string.msg_un_participate)
			tvAction?.setText(R.string.msg_go_to_participate)
		}

		tvAction?.setOnClickListener(View.OnClickListener { view ->
			EventDispatcher.onViewClicked(view)
			trackMessageClick(message)
		})

		// An expire time of zero or less means no deadline. With expire 1000 and now 2000 this is
		// true; with expire 0 it is false.
		val timeEnd = message.getMessageExpireTime() > 0 && message.getMessageExpireTime() < System.currentTimeMillis()
		// The action row is shown only when neither the own-or-observer check nor expiry applies.
		val timeActive = !(isMineOrObserver(message) || timeEnd)

		holder?.setVisible(R.id.layout_action, timeActive)
		// The end label and the deadline view share one flag, so an expired card shows both and an
		// active one shows neither.
		holder?.setVisible(R.id.tv_end, timeEnd)
		holder?.setVisible(R.id.tv_deadline, timeEnd)
		holder?.getView<TextView>(R.id.tv_end)?.setText(R.string.activity_detail_end_title)
    }

	override fun formatCreateDate(createDate: String): String {
		return mContext.getString(R.string.activity_title, createDate)
	}

	override fun trackMessageClick(message: Message) {
		super.trackMessageClick(message)
		// Pending-schedule messages stop after the base tracking: no subscription is made and no
		// screen opens.
		if (isPendingSchedule(message)) return

		val rxKey = "CHANGE_SEND_ACTIVITY_RESULT"
		// Assigned before the subject check, so an existing subscriber applies the next result to
		// this message.
		lastClickedMessage = message
		if (RxBusUtils.hasSubject(mContext, rxKey).not()) {
			// The subject is created only once per context, so repeat clicks do not add more
			// subscribers; each later result updates the activity availability on the most
			// recently clicked message.
			DisposableManager.getInstance().add(mContext, RxBusUtils.getOrCreateSubject(mContext, rxKey, Boolean::class.javaPrimitiveType)
                .subscribe { result ->
					lastClickedMessage?.activity?.setAvailable(result)
				})
		}

		// The cast requires the adapter's context to be an Activity; any other context throws
		// ClassCastException.
		ActivityDetailActivity.start(mContext as Activity, message)
    }

	companion object {
		// Shared by every card kind: the subscription is made once per context, by whichever card
		// was clicked first.
		private var lastClickedMessage: Message? = null
	}
}

/*
 * Binds live-type message cards: the action button's text follows the live status code and a tap
 * goes through trackMessageClick. showAlertDialog lazily builds a non-cancelable prompt saying the
 * live session has ended. It then shows it through the FragmentActivity's fragment manager, so the
 * adapter's context must be a FragmentActivity.
 */
package org.ixnozo.blackboard.android.features.message.home.adapter.msglist

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.chad.library.adapter.base.BaseViewHolder
import com.common.module.facade.service.impl.CommonDialogService
import com.common.module.view.dialog.CommonDialog
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R

open class LiveMessageDelegate : MessageCardAdapter() {

	/**
	 * Built once on the first showAlertDialog call and reused on every later call.
	 */
	private var dialogBuilder: CommonDialog.Builder? = null

	override fun convert(holder: BaseViewHolder?, message: Message?, position: Int) {
		super.convert(holder, message, position)
		if (message == null) return

		val tvAction = holder?.getView<TextView>(R.id.tv_action)
		// Status 0 shows the waiting label and 1 the ongoing label; any other value leaves the
		// text unchanged.
		if (message.live.status == 0) {
			tvAction?.setText(R.string.msg_live_waiting)
		} else if (message.live.status == 1) {
			tvAction?.setText(R.string.msg_live_ongoing)
		}
		tvAction?.setOnClickListener(View.OnClickListener { view ->
			EventDispatcher.onViewClicked(view)
			trackMessageClick(message)
		})
	}

	fun showAlertDialog() {
		if (dialogBuilder == null) {
			// The dialog cannot be dismissed by back or an outside touch; only the positive button
			// closes it.
			dialogBuilder = CommonDialogService.peekInstance().createDialog(mContext)
					.setCancelable(false)
					.setTitle(R.string.dialog_prompt)
					.setMessage(R.string.live_already_exit)
					.setPositiveButton(R.string.live_hint_know) { dialog ->
						dialog.dismiss()
					}
		}
		if (dialogBuilder != null) {
			// Every call shows the dialog again under the tag "AlertLiveDialog"; the cast throws
			// if mContext is not a FragmentActivity.
			dialogBuilder!!.show((mContext as FragmentActivity).supportFragmentManager,"AlertLiveDialog")
		}
	}
}

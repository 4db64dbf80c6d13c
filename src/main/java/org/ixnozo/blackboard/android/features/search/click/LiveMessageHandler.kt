/*
 * Opens a live message tapped in search: status 2 goes to the replay screen and any other status
 * goes to the live screen. Both paths first check the shared live session. When the session
 * already holds a different, non-empty live id, a non-cancelable prompt is shown instead of
 * launching. The prompt builder is created once per handler and then reused.
 */
package org.ixnozo.blackboard.android.features.search.click

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import com.common.module.facade.service.impl.CommonDialogService
import com.common.module.facade.session.LiveSessionState
import com.common.module.view.dialog.CommonDialog
import com.common.module.view.dialog.DialogClickListener
import com.ixravel.commons.StringUtils
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.live.activity.LiveActivity
import org.ixnozo.blackboard.android.features.message.live.activity.ReplayLiveActivity
import org.ixnozo.blackboard.android.features.search.SearchMessageFilter

class LiveMessageHandler(private val context: Context) : SearchMessageFilter() {
	private var alertDialog: CommonDialog.Builder? = null

	override fun getCategories(): MutableList<Message.Category> = mutableListOf(Message.Category.LIVE_MESSAGE)

	override fun handleMessage(message: Message) {
		val live = message.live
		if (live.status == 2) {
			openReplayLive(message)
		} else {
			openLive(message)
		}
	}

	private fun openReplayLive(message: Message) {
		// An empty session live id, or one that equals this message id under the null-safe
		// comparison, lets the launch go ahead.
		if (!TextUtils.isEmpty(LiveSessionState.manager.liveId) &&
			!StringUtils.equalsNullSafe(message.id, LiveSessionState.manager.liveId)
		) {
			showAlreadyExitDialog()
		} else {
			ReplayLiveActivity.launch(context as Activity, message.id, message.isTop)
		}
	}

	private fun openLive(message: Message) {
		if (!TextUtils.isEmpty(LiveSessionState.manager.liveId) &&
			!StringUtils.equalsNullSafe(message.id, LiveSessionState.manager.liveId)
		) {
			showAlreadyExitDialog()
		} else {
			// The shared session is marked as loading before the live screen starts.
			LiveSessionState.manager.isLoading = true
			LiveActivity.start(context as Activity, message.id, message.isTop, message.classroomId)
		}
	}

	private fun showAlreadyExitDialog() {
		if (alertDialog == null) {
			alertDialog = CommonDialogService.peekInstance()
				.createDialog(context)
				.setCancelable(false)
				.setTitle(R.string.dialog_prompt)
				.setMessage(R.string.live_already_exit)
				.setPositiveButton(
					R.string.live_hint_know,
					LiveExitDialogListener()
				)
		}
		// The dialog is shown through the fragment manager under a fixed tag, so the context must
		// be a FragmentActivity.
		if (alertDialog != null) {
			alertDialog!!.show((context as FragmentActivity).supportFragmentManager, "AlertLiveDialog")
		}
	}

	/**
	 * Its only action is to dismiss the dialog.
	 */
	private class LiveExitDialogListener : DialogClickListener {
		override fun onClick(dialog: CommonDialog) {
			dialog.dismiss()
		}
	}
}

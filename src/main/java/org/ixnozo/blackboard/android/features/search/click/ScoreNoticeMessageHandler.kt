/*
 * Handles a score notice tapped in search. It opens the notice URL, or shows a not-supported toast
 * when that URL has no examId query parameter, and then may record a receipt.
 */
package org.ixnozo.blackboard.android.features.search.click

import android.content.Context
import com.common.module.view.ToastHelper
import com.ixravel.CommonUtils
import com.ixravel.commons.StringUtils
import com.ixravel.logic.chathelper.MessagePermissions
import com.ixravel.logic.facade.MessageFacade
import com.ixravel.logic.model.Message
import com.ixravel.logic.model.ReceiptAttitude
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.search.SearchMessageFilter
import org.ixnozo.blackboard.android.utils.ContentUtils

class ScoreNoticeMessageHandler(private val context: Context) : SearchMessageFilter() {
	override fun getCategories(): MutableList<Message.Category> = mutableListOf(Message.Category.SCORE_NOTICE)

	override fun handleMessage(message: Message) {
		if (StringUtils.isEmpty(CommonUtils.getQueryParam(message.scoreNotice.url, "examId"))) {
			ToastHelper.show(R.string.score_not_support_view)
		} else {
			// A null URL falls back to an empty string.
			ContentUtils.openUrl(context, message.scoreNotice.url ?: "")
		}
		// Whichever branch ran above, an OKAY receipt attitude is recorded for the message unless
		// the user is a classroom admin.
		if (!MessagePermissions.isClassroomAdmin(message)) {
			MessageFacade.getInstance().setReceiptAttitude(message.id, ReceiptAttitude.OKAY)
		}
	}
}

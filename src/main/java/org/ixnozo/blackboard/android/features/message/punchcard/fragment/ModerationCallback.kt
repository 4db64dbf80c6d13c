/*
 * Turns moderation responses into a toast plus a PUNCH_RESULT_DATA_REMOVED bus event carrying the
 * result id. The punch result fragment subscribes to that event and drops the matching result from
 * its adapter. Each handler acts only when the response's isSuccessful flag is set, and the two
 * differ only in the toast text they show. The start and end hooks do nothing.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.fragment

import com.common.module.rx.RxBusUtils
import com.common.module.view.ToastHelper
import com.ixravel.logic.http.response.BooleanResponse
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.punchcard.listener.BooleanResultListener

/**
 * BooleanResultListener implementation (shield/withdraw operations).
 */
class ModerationCallback : BooleanResultListener {

    override fun onSuccess(resultId: String, value: BooleanResponse) {
        if (value.isSuccessful) {
            ToastHelper.ToastUtils.show(R.string.common_shield_success)
            // The id posted here is the same key the fragment's subscriber passes to removeResult,
            // so the row disappears without a reload.
            RxBusUtils.postEvent("PUNCH_RESULT_DATA_REMOVED", resultId)
        }
    }

    override fun onFailure(resultId: String, value: BooleanResponse) {
        if (value.isSuccessful) {
            ToastHelper.ToastUtils.show(R.string.common_withdraw_success)
            RxBusUtils.postEvent("PUNCH_RESULT_DATA_REMOVED", resultId)
        }
    }

    override fun onRequestStart() {}

    override fun onRequestEnd() {}
}

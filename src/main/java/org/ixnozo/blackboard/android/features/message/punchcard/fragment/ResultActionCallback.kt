/*
 * Handles the outcome of review requests on a result. When the returned BooleanResponse reports
 * success, it shows a toast and posts the result id on the PUNCH_RESULT_DATA_REMOVED bus channel,
 * where a subscriber such as PunchPersonalResultFragment drops that result from its list. Start
 * and end notifications do nothing.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.fragment

import com.common.module.rx.RxBusUtils
import com.common.module.view.ToastHelper
import com.ixravel.logic.http.response.BooleanResponse
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.punchcard.listener.BooleanResultListener

/**
 * Callback for result review actions (shield/withdraw).
 */
class ResultActionCallback : BooleanResultListener {
    override fun onRequestStart() {}

    override fun onRequestEnd() {}

    override fun onSuccess(resultId: String, value: BooleanResponse) {
        if (value.isSuccessful) {
            ToastHelper.show(R.string.common_shield_success)
            RxBusUtils.postEvent("PUNCH_RESULT_DATA_REMOVED", resultId)
        }
    }

    override fun onFailure(resultId: String, value: BooleanResponse) {
        if (value.isSuccessful) {
            ToastHelper.show(R.string.common_withdraw_success)
            RxBusUtils.postEvent("PUNCH_RESULT_DATA_REMOVED", resultId)
        }
    }
}

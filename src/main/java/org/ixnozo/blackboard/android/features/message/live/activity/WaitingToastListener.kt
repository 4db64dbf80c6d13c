/*
 * Shows the waiting-for-teacher toast whenever a boolean HTTP response arrives; the response is
 * not read, so success, failure and null give the same toast.
 */
package org.ixnozo.blackboard.android.features.message.live.activity

import com.common.module.view.ToastHelper.ToastUtils
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.http.response.BooleanResponse
import org.ixnozo.blackboard.android.R

class WaitingToastListener : ValueListener.ValueListenerBase<BooleanResponse>() {
    override fun onValue(value: BooleanResponse?) {
        showWaitingToast(value)
    }

    fun showWaitingToast(it: BooleanResponse?) {
        ToastUtils.showToast(R.string.live_waiting_teacher_response)
    }
}

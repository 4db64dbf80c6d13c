/*
 * Shows the cancel-success toast whenever a boolean HTTP response arrives; the response is passed
 * along but never read, so success, failure and null look the same.
 */
package org.ixnozo.blackboard.android.features.message.live.activity

import com.common.module.view.ToastHelper.ToastUtils
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.http.response.BooleanResponse
import org.ixnozo.blackboard.android.R

class CancelSuccessListener : ValueListener.ValueListenerBase<BooleanResponse>() {
    override fun onValue(value: BooleanResponse?) {
        showCancelSuccessToast(value)
    }

    fun showCancelSuccessToast(it: BooleanResponse?) {
        ToastUtils.showToast(R.string.common_cancel_success)
    }
}

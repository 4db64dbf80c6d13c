/*
 * Turns a boolean HTTP response into a success flag for the caller: onValue hands it to
 * notifyResult, which invokes the callback with isSuccessful, or does nothing if the callback is
 * null.
 */
package org.ixnozo.blackboard.android.features.message.live.activity

import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.http.response.BooleanResponse
import com.ixravel.logic.model.liveclass.LiveAllForbiddenWords

class NotifyResultListener(private val forbiddenWord: LiveAllForbiddenWords?, private val callback: ((Boolean) -> Unit)?) : ValueListener.ValueListenerBase<BooleanResponse>() {
    override fun onValue(value: BooleanResponse) {
        notifyResult(value)
    }

    fun notifyResult(it: BooleanResponse) {
        callback?.invoke(it.isSuccessful)
    }
}

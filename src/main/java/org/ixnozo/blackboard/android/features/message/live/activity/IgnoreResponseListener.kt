/*
 * Receives a boolean HTTP response and drops it: onValue forwards to handleResponse, whose empty
 * body ignores success, failure and null alike.
 */
package org.ixnozo.blackboard.android.features.message.live.activity

import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.http.response.BooleanResponse

class IgnoreResponseListener : ValueListener.ValueListenerBase<BooleanResponse>() {
    override fun onValue(value: BooleanResponse?) {
        handleResponse(value)
    }

    fun handleResponse(response: BooleanResponse?) {}
}

/*
 * Whiteboard SDK promise whose result and error handlers are both empty, so every outcome is
 * dropped.
 */
package org.ixnozo.blackboard.android.features.message.live.activity

import com.herewhite.sdk.domain.Promise
import com.herewhite.sdk.domain.SDKError

class ResultPromise : Promise<Boolean> {
    override fun then(result: Boolean?) {
        handleResult(result)
    }

    override fun catchEx(t: SDKError?) {}

    fun handleResult(result: Boolean?) {}
}

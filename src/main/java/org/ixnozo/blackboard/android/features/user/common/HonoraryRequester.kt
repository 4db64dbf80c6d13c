/*
 * Fetches the user's honorary info once per instance. When the response asks for an alert, it
 * shows HonoraryDialog with the caller's LoginCallback as its dismiss listener; otherwise the
 * callback completes at once. Errors go to onFailure.
 */
package org.ixnozo.blackboard.android.features.user.common

import android.app.Activity
import com.ixravel.core.observable.Action
import com.ixravel.core.observable.ValueListener.ValueListenerBase
import com.ixravel.logic.facade.ClassroomUserFacade
import com.ixravel.logic.http.response.HonoraryResponse
import org.ixnozo.blackboard.android.features.user.throttle.LoginCallback
import org.ixnozo.blackboard.android.ui.dialog.HonoraryDialog

class HonoraryRequester constructor(
    private val attachedActivity: Activity
) {

    /**
     * Set before the request starts and never reset, even after a failure, so only the first call
     * fetches.
     */
    private var requested: Boolean = false

    fun requestHonorary(callback: LoginCallback?): Action {
        return if (!requested) {
            requested = true

            val userFacade = ClassroomUserFacade.getInstance()
            userFacade.getHonoraryInfo().subscribe(object : ValueListenerBase<HonoraryResponse>() {
                override fun onValue(value: HonoraryResponse?) {
                    showHonorary(value as HonoraryResponse)
                }

                private fun showHonorary(value: HonoraryResponse) {
                    if (value.isAlert) {
                        val dialog = HonoraryDialog(attachedActivity, value)
                        dialog.setDismissListener(callback)
                        dialog.show()
                    } else {
                        callback?.onComplete()
                    }
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    callback?.onFailure(e)
                }
            })
        } else {
            // Repeat calls complete immediately and return an action that does nothing.
            callback?.onComplete()
            HonoraryNoOp
        }
    }

    private object HonoraryNoOp : Action {
        override fun run() = Unit
    }
}

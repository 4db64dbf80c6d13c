/*
 * Quit action for the live dialog: it asks the server to set the live room's status to AFTER and,
 * only after that succeeds, sends the close-live message, dismisses the dialog and finishes the
 * activity.
 */
package org.ixnozo.blackboard.android.features.message.live.activity

import com.common.module.view.dialog.CommonDialog
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.facade.LiveClassFacade
import com.ixravel.logic.http.response.BooleanResponse
import com.ixravel.logic.model.liveclass.LiveStatus

class QuitLiveHandler(private val activity: LiveActivity) : ((CommonDialog) -> Unit) {
    override fun invoke(dialog: CommonDialog) {
        // With no live details or no house name nothing is sent and the dialog stays open.
        activity.liveDetails?.liveHouseName?.let {
            LiveClassFacade.getInstance().updateLiveStatus(
              it,
              LiveStatus.AFTER
            ).subscribe(object : ValueListener.ValueListenerBase<BooleanResponse>() {
                override fun onValue(booleanResponse: BooleanResponse) {
                    // A failed update or an already finishing activity leaves the dialog open and
                    // skips the close message.
                    if (booleanResponse.isSuccessful && !activity.isFinishing) {
                        activity.remoteLoginListener?.sendCloseLive(activity.liveDetails?.senderId, null)
                        dialog.dismiss()
                        activity.finish()
                    }
                }
            })
        }
    }
}

/*
 * Sends review actions on a punch result (recall, shield and praise) through the PunchCardFacade
 * singleton. Recall and shield report back to the optional BooleanResultListener, and each report
 * is tagged with the result id. Praise answers go to SilentBooleanCallback and are dropped. Unlike
 * the other presenters here, it extends no base class and holds no state beyond the listener.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.compose

import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.facade.PunchCardFacade
import com.ixravel.logic.http.response.BooleanResponse
import org.ixnozo.blackboard.android.features.message.punchcard.listener.BooleanResultListener

/**
 * Handles review interactions for a punch result (recall, shield, praise).
 */
class PunchResultReviewPresenter(private val reviewView: BooleanResultListener?) {

    /**
     * Calls recallPunch for the result; the answer comes back through onFailure as described
     * below, and a failed request ends with onRequestEnd.
     */
    fun approveResult(resultId: String, punchCardId: String) {
        PunchCardFacade.getInstance().recallPunch(resultId, punchCardId)
            .subscribe(object : ValueListener.Base<BooleanResponse>() {
                
                override fun onValue(o: BooleanResponse?) {
                    handleValue(o as BooleanResponse)
                }
                
                private fun handleValue(value: BooleanResponse) {
                    // A delivered response goes to onFailure together with the result id, whatever
                    // the response contains; the views take a successful one there as withdrawn.
                    reviewView?.onFailure(resultId, value)
                }
                
                override fun onError(e: Throwable) {
                    super.onError(e)
                    reviewView?.onRequestEnd()
                }
            })
    }

    /**
     * The pass and content arguments go to shieldPunch unchanged, alongside the two ids.
     */
    fun reviewResult(resultId: String, punchCardId: String, pass: Boolean, content: String) {
        PunchCardFacade.getInstance().shieldPunch(resultId, punchCardId, pass, content)
            .subscribe(object : ValueListener.Base<BooleanResponse>() {
                
                override fun onValue(o: BooleanResponse?) {
                    handleValue(o as BooleanResponse)
                }
                
                private fun handleValue(value: BooleanResponse) {
                    // The view receives every delivered response through onSuccess with the result
                    // id, and on error gets onRequestEnd.
                    reviewView?.onSuccess(resultId, value)
                }
                
                override fun onError(e: Throwable) {
                    super.onError(e)
                    reviewView?.onRequestEnd()
                }
            })
    }

    /**
     * Praises or un-praises the result depending on isPraise, with no report to the view on either
     * success or failure.
     */
    fun updateResultStatus(punchResultId: String, punchCardId: String, isPraise: Boolean) {
        PunchCardFacade.getInstance().praisePunchResult(punchResultId, punchCardId, isPraise)
            .subscribe(SilentBooleanCallback())
    }

    /**
     * Accepts any delivered BooleanResponse and does nothing with it. Errors still go through the
     * inherited ValueListener.Base handling, and a null value fails the non-null cast.
     */
    class SilentBooleanCallback : ValueListener.Base<BooleanResponse>() {
        
        override fun onValue(o: BooleanResponse?) {
            handleValue(o as BooleanResponse)
        }
        
        @Suppress("UNUSED_PARAMETER")
        private fun handleValue(value: BooleanResponse) {
            // No-op
        }
    }
}

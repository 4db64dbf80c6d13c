/*
 * Fetches one punch result by its result id, card id and classroom id and passes it to the
 * optional PunchResultCallback, with the subscription registered through addDisposable.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.compose

import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.facade.PunchCardFacade
import com.ixravel.logic.model.punch.PunchResult
import org.ixnozo.blackboard.android.features.message.punchcard.listener.PunchResultCallback
import org.ixnozo.blackboard.android.mvp.BasePresenter

/**
 * Presenter for a single punch result detail fetch.
 */
class PunchResultPresenter(private val view: PunchResultCallback?) : BasePresenter<PunchResultCallback>(view) {

    fun loadResult(resultId: String, punchCardId: String, classroomId: String) {
        addDisposable(
            PunchCardFacade.getInstance().loadResult(resultId, punchCardId, classroomId)
                .subscribe(object : ValueListener.Base<PunchResult>() {
                    
                    override fun onValue(o: PunchResult?) {
                        handleValue(o as PunchResult?)
                    }

                    // A null result is dropped and the view gets no call at all; there is no
                    // onError override either, so failures reach only the handling in
                    // ValueListener.Base.
                    private fun handleValue(result: PunchResult?) {
                        if (result != null) {
                            view?.onPunchResult(result)
                        }
                    }
                })
        )
    }
}

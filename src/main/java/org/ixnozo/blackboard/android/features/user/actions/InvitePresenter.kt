/*
 * Runs three MiscFacade requests for invite flows and routes each result, or each error message,
 * to a matching pair of InviteView callbacks. applyLecture feeds the apply pair, lookupMobile
 * feeds the invite pair and inviteByMobile feeds the lookup pair. The last two send the same
 * fetchInvite call and differ only in which callbacks receive the outcome. Each subscription is
 * registered with addRequests, and the callbacks reach the view through this class's own nullable
 * field rather than the base presenter's view.
 */
package org.ixnozo.blackboard.android.features.user.actions

import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.facade.MiscFacade
import com.ixravel.logic.http.request.misc.ApplyLectureRequest
import com.ixravel.logic.model.InviteModel
import org.ixnozo.blackboard.android.mvp.BasePresenter

class InvitePresenter(view: InvitePresenter.InviteView?) : BasePresenter<InvitePresenter.InviteView>(view) {

    /**
     * Shadows the base presenter's view inside this class and keeps the constructor's reference.
     * Each callback below calls it with ?., so a null view turns every result and error into a
     * no-op.
     */
    private var view: InviteView? = view

    interface InviteView {
        fun showLookupResult(result: InviteModel)
        fun showLookupError(message: String)
        fun showApplyResult(result: InviteModel)
        fun showApplyError(message: String)
        fun showInviteResult(result: InviteModel)
        fun showInviteError(message: String)
    }

    fun applyLecture(applyLectureRequest: ApplyLectureRequest) {
        addRequests(
                MiscFacade.get()
                        .applyLecture(applyLectureRequest)
                        .subscribe(object : ValueListener.ValueListenerBase<InviteModel>() {
                            override fun onValue(value: InviteModel?) {
                                handleApply(value as InviteModel)
                            }

                            // Calls super first so the base error handling still runs, then
                            // forwards the message. An error whose message is null reaches no view
                            // callback.
                            override fun onError(error: Throwable) {
                                super.onError(error)
                                error.message?.let {
                                    view?.showApplyError(it)
                                }
                            }

                            fun handleApply(result: InviteModel) {
                                view?.showApplyResult(result)

                            }
                        })
        )
    }

    /**
     * Sends fetchInvite for the mobile number; the outcome goes to showInviteResult or
     * showInviteError.
     */
    fun lookupMobile(mobile: String) {
        addRequests(
                MiscFacade.get()
                        .fetchInvite(mobile)
                        .subscribe(object : ValueListener.ValueListenerBase<InviteModel>() {
                            override fun onValue(value: InviteModel?) {
                                handleInvite(value as InviteModel)
                            }

                            override fun onError(error: Throwable) {
                                super.onError(error)
                                error.message?.let {
                                    view?.showInviteError(it)
                                }
                            }

                            fun handleInvite(result: InviteModel) {
                                view?.showInviteResult(result)
                            }
                        })
        )
    }

    /**
     * Sends the same fetchInvite request as lookupMobile, but the outcome goes to showLookupResult
     * or showLookupError instead.
     */
    fun inviteByMobile(mobile: String) {
        addRequests(
                MiscFacade.get()
                        .fetchInvite(mobile)
                        .subscribe(object : ValueListener.ValueListenerBase<InviteModel>() {

                            override fun onError(error: Throwable) {
                                super.onError(error)
                                error.message?.let {
                                    view?.showLookupError(it)
                                }
                            }

                            override fun onValue(value: InviteModel?) {
                                handleLookup(value as InviteModel)
                            }

                            fun handleLookup(result: InviteModel) {
                                view?.showLookupResult(result)
                            }
                        }))
    }
}

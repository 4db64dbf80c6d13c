/*
 * Loads pages of personal punch results and the share info for a punch card, and reports each
 * outcome to the optional PunchResultLoadListener. Both loads go through the PunchCardFacade
 * singleton, subscribe a one-off ValueListener and register the subscription with addDisposable.
 * The two calls share no state and can run in either order.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.compose

import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.facade.PunchCardFacade
import com.ixravel.logic.http.request.punch.PunchPersonalResultRequest
import com.ixravel.logic.model.punch.PunchResultListResponse
import com.ixravel.logic.model.punch.PunchTaskShareInfo
import org.ixnozo.blackboard.android.features.message.punchcard.listener.PunchResultLoadListener
import org.ixnozo.blackboard.android.mvp.BasePresenter

/**
 * Presenter to load paged punch results for a personal punch card.
 */
class PunchPersonalResultPresenter(private val view: PunchResultLoadListener?) : BasePresenter<PunchResultLoadListener>(view) {

    fun loadResults(cursor: Long, token: String, punchCardId: String, classroomId: String) {
        // Cursor, token and card id travel together in one request object, while the classroom id
        // is passed to the facade beside it.
        val req = PunchPersonalResultRequest(cursor, token, punchCardId)
        addDisposable(
            PunchCardFacade.getInstance().loadPersonalResults(req, classroomId)
                .subscribe(object : ValueListener.Base<PunchResultListResponse>() {
                    
                    override fun onValue(o: PunchResultListResponse?) {
                        handleValue(o as PunchResultListResponse)
                    }
                    
                    private fun handleValue(value: PunchResultListResponse) {
                        // A positive cursor marks a follow-up page: with cursor 15 the page is
                        // appended through onMoreResultsLoaded, while 0 or a negative value
                        // replaces the list through onResultsLoaded.
                        if (cursor > 0) {
                            view?.onMoreResultsLoaded(value)
                        } else {
                            view?.onResultsLoaded(value)
                        }
                    }
                    
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        // The same cursor test splits failures: a failed follow-up page reports
                        // onError, and a failed first page reports onEmpty.
                        if (cursor > 0) view?.onError() else view?.onEmpty()
                    }
                })
        )
    }

    fun loadShareInfo(punchCardId: String) {
        addDisposable(
            PunchCardFacade.getInstance().loadParentPrizeShare(punchCardId)
                .subscribe(object : ValueListener.Base<PunchTaskShareInfo>() {
                    
                    override fun onValue(o: PunchTaskShareInfo?) {
                        handleValue(o as PunchTaskShareInfo)
                    }
                    
                    private fun handleValue(value: PunchTaskShareInfo) {
                        view?.onShareInfoLoaded(value)
                    }
                    
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        view?.onLoading()
                    }
                })
        )
    }
}

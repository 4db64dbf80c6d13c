/*
 * Loads a pupil's punch-card detail and pages of family punch results through the PunchCardFacade
 * singleton, and passes each outcome to the optional PunchDetailLoadListener. Each load subscribes
 * a one-off ValueListener and hands the subscription to addDisposable from BasePresenter. No other
 * state is kept. In both loads a null delivered value fails the non-null cast and throws, so it
 * never reaches the view.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.compose

import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.facade.PunchCardFacade
import com.ixravel.logic.model.punch.PunchPersonalDetail
import com.ixravel.logic.model.punch.PunchResultListResponse
import org.ixnozo.blackboard.android.features.message.punchcard.listener.PunchDetailLoadListener
import org.ixnozo.blackboard.android.mvp.BasePresenter

/**
 * Presenter for personal punch detail and listing results.
 */
class PunchPersonalDetailPresenter(private val view: PunchDetailLoadListener?) :
    BasePresenter<PunchDetailLoadListener>(view) {

    /**
     * The facade takes the card id before the token, which is the reverse of this method's
     * parameter order.
     */
    fun loadPersonalDetail(token: String, cardPunchId: String) {
        addDisposable(
            PunchCardFacade.getInstance().loadPersonalDetail(cardPunchId, token)
                .subscribe(object : ValueListener.Base<PunchPersonalDetail>() {
                    
                    override fun onValue(o: PunchPersonalDetail?) {
                        handleValue(o as PunchPersonalDetail)
                    }
                    
                    private fun handleValue(value: PunchPersonalDetail) {
                        view?.onDetailLoaded(value)
                    }
                    
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        view?.onLoading()
                    }
                })
        )
    }

    /**
     * The cursor picks the callback: 0 or any negative value means a first page, which goes to
     * onResultsLoaded or, on error, onEmpty; a cursor such as 20 means a further page, which goes
     * to onMoreResultsLoaded or onError.
     */
    fun loadResults(cursor: Long, token: String, punchCardId: String, classroomId: String) {
        addDisposable(
            PunchCardFacade.getInstance().loadFamilyResults(punchCardId, token, cursor, classroomId)
                .subscribe(object : ValueListener.Base<PunchResultListResponse>() {
                    
                    override fun onValue(o: PunchResultListResponse?) {
                        handleValue(o as PunchResultListResponse)
                    }
                    
                    private fun handleValue(value: PunchResultListResponse) {
                        if (cursor > 0) {
                            view?.onMoreResultsLoaded(value)
                        } else {
                            view?.onResultsLoaded(value)
                        }
                    }
                    
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        if (cursor > 0) view?.onError() else view?.onEmpty()
                    }
                })
        )
    }
}

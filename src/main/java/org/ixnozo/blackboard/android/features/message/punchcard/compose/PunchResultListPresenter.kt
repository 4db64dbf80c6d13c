/*
 * Pages through the family results of one task for a user and sends each page or failure to the
 * optional PunchResultListLoadListener, with the subscription registered through addDisposable
 * from BasePresenter.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.compose

import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.facade.PunchCardFacade
import com.ixravel.logic.model.punch.PunchResultListResponse
import org.ixnozo.blackboard.android.features.message.punchcard.listener.PunchResultListLoadListener
import org.ixnozo.blackboard.android.mvp.BasePresenter

/**
 * Presenter to page through task result lists.
 */
class PunchResultListPresenter(private val view: PunchResultListLoadListener?) : BasePresenter<PunchResultListLoadListener>(view) {

    fun loadTaskResults(userId: String, taskId: String, cursor: Long, classroomId: String) {
        // The facade takes the task id first and the user id second, which is the reverse of this
        // method's parameter order.
        addDisposable(
            PunchCardFacade.getInstance().loadFamilyDayResults(taskId, userId, cursor, classroomId)
                .subscribe(object : ValueListener.Base<PunchResultListResponse>() {
                    
                    override fun onValue(o: PunchResultListResponse?) {
                        handleValue(o as PunchResultListResponse)
                    }
                    
                    private fun handleValue(value: PunchResultListResponse) {
                        // A cursor of 0 or below is a first page for onResultsLoaded; any positive
                        // cursor, say 10, is a further page for onMoreResultsLoaded.
                        if (cursor > 0) {
                            view?.onMoreResultsLoaded(value)
                        } else {
                            view?.onResultsLoaded(value)
                        }
                    }
                    
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        // Here a failed further page reports onEmpty and a failed first page
                        // reports onLoading.
                        if (cursor > 0) view?.onEmpty() else view?.onLoading()
                    }
                })
        )
    }
}

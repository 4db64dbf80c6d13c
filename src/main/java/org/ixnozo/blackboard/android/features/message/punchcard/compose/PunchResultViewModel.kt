/*
 * Loads punch results for one punch card and exposes them through LiveData, covering the current
 * user's own results, the class-wide paged list, and the users returned by loadTodayUsers. Both
 * result loaders route by cursor: a cursor above 0 publishes to moreResults, and 0 or less
 * publishes to results. The two loaders therefore share the same pair of LiveData, and a page from
 * either replaces the other's value. Subscription handles are kept in disposables, and clear()
 * forwards release to it.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.compose

import androidx.lifecycle.MutableLiveData
import com.common.module.a.PresenterHolder
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.facade.PunchCardFacade
import com.ixravel.logic.http.request.punch.PunchPersonalResultRequest
import com.ixravel.logic.model.punch.PunchCardTodayUser
import com.ixravel.logic.model.punch.PunchResultListResponse

class PunchResultViewModel {
    private val _results = MutableLiveData<PunchResultListResponse>()
    val results: MutableLiveData<PunchResultListResponse> get() = _results

    private val _moreResults = MutableLiveData<PunchResultListResponse>()
    val moreResults: MutableLiveData<PunchResultListResponse> get() = _moreResults

    private val _todayUser = MutableLiveData<PunchCardTodayUser>()
    val todayUser: MutableLiveData<PunchCardTodayUser> get() = _todayUser

    private val disposables = PresenterHolder()

    fun loadPersonalResults(punchId: String, cursor: Long, classroomId: String) {
        val myself = Myself.get()
        // The token is read from Myself at call time and sent in the request along with the cursor
        // and punch id.
        val request = PunchPersonalResultRequest(cursor, myself.token, punchId)
        val unbinder = PunchCardFacade.getInstance()
            .loadPersonalResults(request, classroomId)
            .subscribe(object : ValueListener.ValueListenerBase<PunchResultListResponse>() {
                override fun onValue(response: PunchResultListResponse?) {
                    // cursor is captured by the listener, so routing uses the value this call was
                    // made with.
                    if (cursor > 0) {
                        moreResults.setValue(response)
                    } else {
                        results.setValue(response)
                    }
                }
            })
        disposables.addPresenters(unbinder)
    }

    fun loadResults(punchId: String, cursor: Long, classroomId: String) {
        // The page size is fixed at 10.
        val unbinder = PunchCardFacade.getInstance()
            .loadResultListPaged(punchId, cursor, 10, classroomId)
            .subscribe(object : ValueListener.ValueListenerBase<PunchResultListResponse>() {
                override fun onValue(response: PunchResultListResponse?) {
                    if (cursor > 0) {
                        moreResults.setValue(response)
                    } else {
                        results.setValue(response)
                    }
                }
            })
        disposables.addPresenters(unbinder)
    }

    fun loadTodayUser(punchId: String, classroomId: String) {
        val unbinder = PunchCardFacade.getInstance()
            .loadTodayUsers(punchId, classroomId)
            .subscribe(object : ValueListener.ValueListenerBase<PunchCardTodayUser>() {
                override fun onValue(response: PunchCardTodayUser?) {
                    todayUser.setValue(response)
                }
            })
        disposables.addPresenters(unbinder)
    }

    /**
     * Named clear rather than release, but it does the same as release in the other view models
     * here.
     */
    fun clear() {
        disposables.release()
    }

    companion object
}

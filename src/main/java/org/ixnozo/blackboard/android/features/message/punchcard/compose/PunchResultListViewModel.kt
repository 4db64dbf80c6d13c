/*
 * Loads the paged result list of one punch task, its day statistics and a batch praise, publishing
 * each through LiveData. loadResults requests pages of 10 and routes the response by cursor. A
 * cursor above 0 counts as a further page and goes to moreResults; otherwise the response goes to
 * results. An optional LoadStateObserver, set beforehand with setObserver, is attached only to
 * first-page requests. Subscription handles are collected in disposables, and release() forwards
 * release to it.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.compose

import androidx.lifecycle.MutableLiveData
import com.common.module.a.PresenterHolder
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.facade.PunchCardFacade
import com.ixravel.logic.http.response.BooleanResponse
import com.ixravel.logic.model.punch.PunchResultListResponse
import com.ixravel.logic.model.punch.PunchStatistics
import org.ixnozo.blackboard.android.observer.LoadStateObserver

class PunchResultListViewModel {
    private var observer: LoadStateObserver<PunchResultListResponse>? = null

    private val _results = MutableLiveData<PunchResultListResponse>()
    val results: MutableLiveData<PunchResultListResponse> get() = _results

    private val _moreResults = MutableLiveData<PunchResultListResponse>()
    val moreResults: MutableLiveData<PunchResultListResponse> get() = _moreResults

    private val _errors = MutableLiveData<Throwable>()
    val errors: MutableLiveData<Throwable> get() = _errors

    private val _statistics = MutableLiveData<PunchStatistics>()
    val statistics: MutableLiveData<PunchStatistics> get() = _statistics

    private val _praiseResult = MutableLiveData<BooleanResponse>()
    val praiseResult: MutableLiveData<BooleanResponse> get() = _praiseResult

    private val disposables = PresenterHolder()

    fun setObserver(observer: LoadStateObserver<PunchResultListResponse>?) {
        this.observer = observer
    }

    fun loadResults(taskId: String, cursor: Long, classroomId: String?) {
        val isMore = cursor > 0
        val request = PunchCardFacade.getInstance()
            .loadResultList(taskId, cursor, 10, classroomId)
        // Copied into a local val so the null check smart-casts; a setObserver call after this
        // point does not affect this request.
        val observer = this.observer
        if (!isMore && observer != null) {
            request.addObserver(observer)
        }
        val unbinder = request.subscribe(object : ValueListener.ValueListenerBase<PunchResultListResponse>() {
            override fun onValue(results: PunchResultListResponse?) {
                if (isMore) {
                    moreResults.setValue(results)
                } else {
                    // Qualified because the onValue parameter named results shadows the LiveData
                    // property.
                    this@PunchResultListViewModel.results.setValue(results)
                }
            }

            // Errors from both first and further pages go to the same errors LiveData, after the
            // base handling runs.
            override fun onError(throwable: Throwable?) {
                super.onError(throwable)
                errors.setValue(throwable)
            }
        })
        disposables.addPresenters(unbinder)
    }

    fun loadStatistics(taskId: String) {
        // Uses the day-statistics endpoint; the qualified name in the write below is needed
        // because the parameter shadows the statistics property.
        val unbinder = PunchCardFacade.getInstance().loadDayStatistics(taskId).subscribe(object : ValueListener.ValueListenerBase<PunchStatistics>() {
            override fun onValue(statistics: PunchStatistics?) {
                this@PunchResultListViewModel.statistics.setValue(statistics)
            }

        })
        disposables.addPresenters(unbinder)
    }

    fun loadPraise(taskId: String) {
        // Sends the batchPraise request for the task and publishes its BooleanResponse, which may
        // be null.
        val unbinder = PunchCardFacade.getInstance().batchPraise(taskId).subscribe(object : ValueListener.ValueListenerBase<BooleanResponse>() {
            override fun onValue(result: BooleanResponse?) {
                this@PunchResultListViewModel.praiseResult.setValue(result)
            }

        })
        disposables.addPresenters(unbinder)
    }

    fun release() = disposables.release()

    companion object
}

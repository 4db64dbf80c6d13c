/*
 * Each request goes through PunchCardFacade, and its answer lands in a LiveData that the screen
 * reads through an observe method; statistics is the one stream exposed directly. Every
 * subscription is added to one PresenterHolder, so release or clear drops them all. Result-list
 * loads also report to the optional page observer and post their errors to the errors stream. The
 * statistics and praise loads add no error handling of their own.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.compose

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.common.module.a.PresenterHolder
import com.ixravel.core.observable.Observable
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.facade.PunchCardFacade
import com.ixravel.logic.http.response.BooleanResponse
import com.ixravel.logic.model.punch.PunchResultListResponse
import com.ixravel.logic.model.punch.PunchStatistics
import org.ixnozo.blackboard.android.observer.LoadStateObserver

/**
 * Loads of a punch task's result page: the result list (the first page, cursor 0, goes to the
 * members stream that replaces the list; later pages to the result stream that appends), the
 * task's statistics, today's statistics and the praise of every result at once.
 */
class PunchCardRemindViewModel {
    val statistics = MutableLiveData<PunchStatistics>()
    private val members = MutableLiveData<PunchResultListResponse>()
    private val result = MutableLiveData<PunchResultListResponse>()
    private val punchStatistics = MutableLiveData<PunchStatistics>()
    private val openingPunchcard = MutableLiveData<BooleanResponse>()
    private val errors = MutableLiveData<Throwable>()
    private val holder = PresenterHolder()
    /**
     * Optional; when it is null, result loads still fill their LiveData.
     */
    private var pageCallback: LoadStateObserver<PunchResultListResponse>? = null

    /** The page's load state follows the result-list loads. */
    fun bindTodayUsers(callback: LoadStateObserver<PunchResultListResponse>?) {
        pageCallback = callback
    }

    fun loadResult(taskId: String, timestamp: Long, classroomId: String?) {
        // A timestamp of 0 or below counts as the first page: loadResult(id, 0, c) posts to
        // members, while any positive timestamp posts to result.
        val target = if (timestamp > 0) result else members
        // Asks for 10 entries a page, using the given timestamp as the cursor.
        holder.addPresenters(PunchCardFacade.getInstance().loadResultList(taskId, timestamp, 10, classroomId)
            .subscribe(object : ValueListener.ValueListenerBase<PunchResultListResponse>() {
                override fun onValue(response: PunchResultListResponse?) {
                    target.setValue(response)
                    // The LiveData is set before the page observer hears, so list observers
                    // already hold the data.
                    pageCallback?.onNext(response)
                }

                override fun onError(throwable: Throwable?) {
                    // The base handling runs first; then the error is posted and passed to the
                    // page observer.
                    super.onError(throwable)
                    errors.setValue(throwable)
                    pageCallback?.onError(throwable)
                }
            }))
    }

    /**
     * Day statistics go to the public statistics stream; loadTodayStatistics uses the same helper
     * with the private target.
     */
    fun loadTask(taskId: String) = loadStatistics(PunchCardFacade.getInstance().loadDayStatistics(taskId), statistics)

    fun loadTodayStatistics(taskId: String) =
        loadStatistics(PunchCardFacade.getInstance().loadCurrentDayStatistics(taskId), punchStatistics)

    /**
     * There is no onError override, so a failure posts no value and gets only the base listener's
     * handling.
     */
    private fun loadStatistics(request: Observable<PunchStatistics>, target: MutableLiveData<PunchStatistics>) {
        holder.addPresenters(request.subscribe(object : ValueListener.ValueListenerBase<PunchStatistics>() {
            override fun onValue(value: PunchStatistics?) {
                target.setValue(value)
            }
        }))
    }

    /**
     * The answer of the batch praise is posted to the openingPunchcard stream.
     */
    fun praiseAll(taskId: String) {
        holder.addPresenters(PunchCardFacade.getInstance().batchPraise(taskId)
            .subscribe(object : ValueListener.ValueListenerBase<BooleanResponse>() {
                override fun onValue(response: BooleanResponse?) {
                    openingPunchcard.setValue(response)
                }
            }))
    }

    fun observeMembers(): LiveData<PunchResultListResponse> = members

    fun observeResult(): LiveData<PunchResultListResponse> = result

    fun observePunchStatistics(): LiveData<PunchStatistics> = punchStatistics

    fun observeOpeningPunchcard(): LiveData<BooleanResponse> = openingPunchcard

    fun observeErrors(): LiveData<Throwable> = errors

    /**
     * release and clear do the same thing.
     */
    fun release() = holder.release()

    fun clear() = holder.release()
}

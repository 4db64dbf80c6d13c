package org.ixnozo.blackboard.android.features.message.homework.presenter

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.common.module.a.PresenterHolder
import com.ixravel.core.observable.ValueListener.ValueListenerBase
import com.ixravel.logic.facade.HomeworkRepository
import com.ixravel.logic.http.request.message.HomeworkResultListRequest
import com.ixravel.logic.http.response.HomeworkResultListResponse
import com.ixravel.logic.model.HomeworkResult

class HomeworkResultViewModel : ViewModel() {

    /**
     * results holds the first page, and moreResults holds each later page for the caller to
     * append.
     */
    val results = MutableLiveData<HomeworkResultListResponse>()

    val moreResults = MutableLiveData<HomeworkResultListResponse>()

    private val requests = PresenterHolder()

    fun loadResults(homeworkId: String, time: Long, mode: HomeworkResultListRequest.Type) {
        val request = HomeworkResultListRequest()
        request.homeworkId = homeworkId
        request.timeStamp = time
        request.mode = mode.type

        // Responses are routed by the time captured in this call, so overlapping requests each go
        // to their own target.
        requests.addPresenters(HomeworkRepository.getInstance()
                .fetchHomeworkResultList(request)
                .subscribe(object : ValueListenerBase() {
                    public override fun onValue(o: Any?) {
                        handleResponse(o as HomeworkResultListResponse?)
                    }

                    private fun handleResponse(response: HomeworkResultListResponse?) {
                        // A positive timestamp means a following page was requested
                        if (time > 0) {
                            // The b method is called on MutableLiveData and stands as named.
                            moreResults.postValue(response)
                        }
                        else {
                            results.postValue(response)
                        }
                    }
                })
        )
    }

    fun updateResult(homeworkResult: HomeworkResult) {
        // Nothing changes if no first page is loaded or no item matches the id, and items shown
        // only in moreResults are not updated.
        results.value?.let { response ->
            response.resultViews?.find { it.id == homeworkResult.id }?.let { item ->
                item.oralItem = homeworkResult.oralItem
                // The same response object is emitted again after its item changes in place, so
                // observers must not compare by reference.
                results.postValue(response)
            }
        }
    }

    fun cancel() {
        requests.release()
    }
}

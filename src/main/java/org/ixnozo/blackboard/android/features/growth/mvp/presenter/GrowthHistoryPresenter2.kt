/*
 * Fetches growth history from GrowthRecordFacade and routes each response by whether it came from
 * a refresh or a further page. The two fetch methods differ only in the facade call they use,
 * getActivityRecords or getGrowthRecords. Both share the same three LiveData outputs. An optional
 * LoadStateObserver, when given, is attached to every request.
 */
package org.ixnozo.blackboard.android.features.growth.mvp.presenter

import androidx.lifecycle.MutableLiveData
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.facade.GrowthRecordFacade
import com.ixravel.logic.http.request.growth.GrowthGetListRequest
import com.ixravel.logic.http.response.growth.GrowthHistoryResponse
import org.ixnozo.blackboard.android.observer.LoadStateObserver

class GrowthHistoryPresenter2(private val listener: LoadStateObserver<GrowthHistoryResponse?>?) {

    val refreshResult = MutableLiveData<GrowthHistoryResponse>()
    val loadMoreResult = MutableLiveData<GrowthHistoryResponse>()
    val error = MutableLiveData<Throwable?>()

    fun fetchHistory(request: GrowthGetListRequest, isRefresh: Boolean) {
        val action = GrowthRecordFacade.getInstance().getActivityRecords(request)
        // A null listener leaves the request without a load-state observer.
        listener?.let {
            action.addObserver(listener)
        }
        action.subscribe(object : ValueListener.ValueListenerBase<GrowthHistoryResponse>() {

                    override fun onValue(value: GrowthHistoryResponse) {
                        handleValue(value)
                    }

                    private fun handleValue(value: GrowthHistoryResponse) {
                        // isRefresh is captured per call, so each listener routes by its own flag.
                        // For example, a call with false posts only to loadMoreResult.
                        if (isRefresh) {
                            refreshResult.setValue(value)
                        } else {
                            loadMoreResult.setValue(value)
                        }
                    }

                     // Errors from either mode go to the one error LiveData, which does not record
                     // which mode failed.
                     override fun onError(e: Throwable) {
                           error.setValue(e)
                     }
                })
    }

    fun fetchPagedHistory(request: GrowthGetListRequest, isRefresh: Boolean) {
        val action = GrowthRecordFacade.getInstance().getGrowthRecords(request)
        listener?.let {
            action.addObserver(listener)
        }
        action.subscribe(object : ValueListener.ValueListenerBase<GrowthHistoryResponse>() {

            override fun onValue(value: GrowthHistoryResponse) {
                handleValue(value)
            }

            private fun handleValue(value: GrowthHistoryResponse) {
                if (isRefresh) {
                    refreshResult.setValue(value)
                } else {
                    loadMoreResult.setValue(value)
                }
            }

             override fun onError(e: Throwable) {
                  error.setValue(e)
             }
        })
    }

}

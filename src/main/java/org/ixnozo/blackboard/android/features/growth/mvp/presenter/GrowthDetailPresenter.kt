/*
 * Loads one growth record and its comments from GrowthRecordFacade and exposes each as read-only
 * LiveData backed by a private mutable one. The two fetches are independent and can be called in
 * either order. Only the comments fetch reports its progress to the LoadStateObserver passed in.
 * Each listener posts whatever value arrives, null included, straight to its LiveData.
 */
package org.ixnozo.blackboard.android.features.growth.mvp.presenter

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.facade.GrowthRecordFacade
import com.ixravel.logic.model.growth.GrowthRecord
import com.ixravel.logic.model.growth.GrowthRecordComment
import org.ixnozo.blackboard.android.observer.LoadStateObserver

class GrowthDetailPresenter(private val embedLoadingInterest: LoadStateObserver<List<GrowthRecordComment>>) {

    private val recordData: MutableLiveData<GrowthRecord> = MutableLiveData()
    private val commentsData: MutableLiveData<List<GrowthRecordComment>> = MutableLiveData()

    val record: LiveData<GrowthRecord>
        get() = recordData

    val comments: LiveData<List<GrowthRecordComment>>
        get() = commentsData

    fun fetchComments(growthId: String) {
        GrowthRecordFacade.getInstance().getRecordComments(growthId)
                .addObserver(embedLoadingInterest)
                .subscribe(object : ValueListener.ValueListenerBase<List<GrowthRecordComment>?>() {

                    override fun onValue(comments: List<GrowthRecordComment>?) {
                        handleComments(comments)
                    }

                    private fun handleComments(comments: List<GrowthRecordComment>?) {
                        // setValue is LiveData's main-thread setter, so the facade's callbacks
                        // must arrive on the main thread.
                        commentsData.setValue(comments)
                    }

                })
    }

    fun fetchRecord(userId: String, growthId: String, extra: String?) {
        // No load-state observer is attached here, so record loading is not reflected in
        // embedLoadingInterest.
        GrowthRecordFacade.getInstance().getRecord(userId, growthId, extra)
                .subscribe(object : ValueListener.ValueListenerBase<GrowthRecord?>() {

                    override fun onValue(growthRecord: GrowthRecord?) {
                        handleRecord(growthRecord)
                    }

                    private fun handleRecord(growthRecord: GrowthRecord?) {
                        recordData.setValue(growthRecord)
                    }

                })
    }
}

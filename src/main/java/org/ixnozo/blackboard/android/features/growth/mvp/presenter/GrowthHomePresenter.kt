/*
 * Keeps the growth home state in step with GrowthRecordFacade: a badge count derived from its
 * event stream, the column grid from its column stream, and a loading flag. The constructor
 * subscribes to both streams at once and keeps the returned Actions, which dispose runs. refresh
 * asks the facade to load the columns again and writes the result to the same columns LiveData
 * that the stream feeds. count and loading are set to 0 and false before any subscription.
 */
package org.ixnozo.blackboard.android.features.growth.mvp.presenter

import androidx.lifecycle.MutableLiveData
import com.ixravel.core.observable.Action
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.facade.GrowthRecordFacade
import com.ixravel.logic.model.growth.GrowthColumn
import com.ixravel.logic.present.CommentBundle
import org.ixnozo.blackboard.android.features.growth.presenter.ActiveStateLiveData

class GrowthHomePresenter {

    val columns = MutableLiveData<List<List<GrowthColumn>>>()
    val count = ActiveStateLiveData<Int>()
    val loading = MutableLiveData<Boolean>()

    /**
     * Handles kept from the constructor's subscriptions so that dispose can run them.
     */
    private var countSubscription: Action? = null
    private var columnSubscription: Action? = null

    constructor() {
        count.setValue(0)
        val facade = GrowthRecordFacade.getInstance()
        loading.setValue(false)
        countSubscription = facade.events.subscribe(object : ValueListener.ValueListenerBase<CommentBundle?>() {
            override fun onValue(bundle: CommentBundle?) {
                handleCount(bundle)
            }

            private fun handleCount(bundle: CommentBundle?) {
                if (bundle != null) {
                    // The total is the bundle's count when positive, plus its comments, plus its
                    // drafts. For example, count 3 with two comments and one draft gives 6, while
                    // count -1 with two comments gives 2.
                    var totalCount = 0
                    val bundleCount = bundle.count
                    if (bundleCount > 0) {
                        totalCount += bundleCount
                    }
                    val comments = bundle.growthComments
                    if (comments != null && !comments.isEmpty()) {
                        totalCount += comments.size
                    }
                    val drafts = bundle.drafts
                    if (drafts != null && !drafts.isEmpty()) {
                        totalCount += drafts.size
                    }
                    // While count is not active, the total is dropped and count keeps its last
                    // value.
                    if (count.isActive) {
                        count.setValue(totalCount)
                    }
                }
            }
        })
        val columnFacade = GrowthRecordFacade.getInstance()
        columnSubscription = columnFacade.columnsStream
                .subscribe(object : ValueListener.ValueListenerBase<List<List<GrowthColumn>>?>() {
                    override fun onValue(t: List<List<GrowthColumn>>?) {
                        handleColumns(t)
                    }

                    private fun handleColumns(t: List<List<GrowthColumn>>?) {
                        columns.setValue(t)
                    }
                })
    }

    fun refresh() {
        // The Action from this subscription is not kept, so dispose does not run it.
        GrowthRecordFacade.getInstance().loadColumns()
                .subscribe(object : ValueListener.ValueListenerBase<List<List<GrowthColumn>>?>() {
                override fun onValue(t: List<List<GrowthColumn>>?) {
                    handleColumns(t)
                }

                private fun handleColumns(t: List<List<GrowthColumn>>?) {
                    columns.setValue(t)
                    // loading becomes true once the load ends, whether it ends with columns here
                    // or with an error below.
                    loading.setValue(true)
                }

                override fun onError(e: Throwable?) {
                    super.onError(e)
                    loading.setValue(true)
                }
            })
    }

    fun dispose() {
        countSubscription?.run()
        columnSubscription?.run()
    }

}

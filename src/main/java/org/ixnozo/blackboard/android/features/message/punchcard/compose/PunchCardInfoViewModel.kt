/*
 * Fetches share and unread-count data for one punch card and exposes each result through its own
 * LiveData. Each load method asks the PunchCardFacade singleton for a request and subscribes a
 * listener. That listener's onValue writes the response into the matching LiveData, and the
 * returned subscription handle is added to disposables. The load calls are independent and may
 * come in any order, and a later response simply replaces that LiveData's value. The owner calls
 * release(), which forwards release to the holder of all collected handles.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.compose

import androidx.lifecycle.MutableLiveData
import com.common.module.a.PresenterHolder
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.facade.PunchCardFacade
import com.ixravel.logic.http.response.BooleanResponse
import com.ixravel.logic.model.punch.PunchCardUnReadCount
import com.ixravel.logic.model.punch.PunchTaskShareInfo

class PunchCardInfoViewModel {
    private val _parentPrizeShare = MutableLiveData<PunchTaskShareInfo>()
    val parentPrizeShare: MutableLiveData<PunchTaskShareInfo> get() = _parentPrizeShare

    private val _parentPrizeShareSecond = MutableLiveData<PunchTaskShareInfo>()
    val parentPrizeShareSecond: MutableLiveData<PunchTaskShareInfo> get() = _parentPrizeShareSecond

    private val _taskShare = MutableLiveData<PunchTaskShareInfo>()
    val taskShare: MutableLiveData<PunchTaskShareInfo> get() = _taskShare

    private val _unReadCount = MutableLiveData<PunchCardUnReadCount>()
    val unReadCount: MutableLiveData<PunchCardUnReadCount> get() = _unReadCount

    private val _replenishShow = MutableLiveData<BooleanResponse>()
    val replenishShow: MutableLiveData<BooleanResponse> get() = _replenishShow

    /**
     * Collects the subscription handle from every load call; release() forwards to it.
     */
    private val disposables = PresenterHolder()

    fun loadParentPrizeShare(punchCardId: String) {
        val unbinder = PunchCardFacade.getInstance()
            .loadParentPrizeShare(punchCardId)
            .subscribe(object : ValueListener.ValueListenerBase<PunchTaskShareInfo>() {
                override fun onValue(response: PunchTaskShareInfo) {
                    // LiveData.setValue must run on the main thread, so this needs the facade to
                    // deliver onValue there.
                    parentPrizeShare.setValue(response)
                }
            })
        disposables.addPresenters(unbinder)
    }

    /**
     * Sends the same loadParentPrizeShare request as loadParentPrizeShare but publishes into
     * parentPrizeShareSecond, so the two results can be observed apart.
     */
    fun loadParentPrizeShareSecond(punchCardId: String) {
        val unbinder = PunchCardFacade.getInstance()
            .loadParentPrizeShare(punchCardId)
            .subscribe(object : ValueListener.ValueListenerBase<PunchTaskShareInfo>() {
                override fun onValue(response: PunchTaskShareInfo) {
                    parentPrizeShareSecond.setValue(response)
                }
            })
        disposables.addPresenters(unbinder)
    }

    fun loadTaskShare(punchCardId: String) {
        val unbinder = PunchCardFacade.getInstance()
            .loadTaskShareInfo(punchCardId)
            .subscribe(object : ValueListener.ValueListenerBase<PunchTaskShareInfo>() {
                override fun onValue(response: PunchTaskShareInfo) {
                    taskShare.setValue(response)
                }
            })
        disposables.addPresenters(unbinder)
    }

    fun loadUnReadCount(punchCardId: String) {
        val unbinder = PunchCardFacade.getInstance().loadUnreadCount(punchCardId).subscribe(object : ValueListener.ValueListenerBase<PunchCardUnReadCount>() {

            override fun onValue(response: PunchCardUnReadCount) {
                unReadCount.setValue(response)
            }
        })
        disposables.addPresenters(unbinder)
    }

    fun loadReplenishShow(punchCardId: String) {
        val unbinder = PunchCardFacade.getInstance().loadReplenishShow(punchCardId).subscribe(object : ValueListener.ValueListenerBase<BooleanResponse>() {

            // The response is nullable here, so replenishShow may be set to null and its observers
            // must handle that.
            override fun onValue(response: BooleanResponse?) {
                replenishShow.setValue(response)
            }
        })
        disposables.addPresenters(unbinder)
    }

    /**
     * Call this once the owner no longer needs results; it does not clear values already held in
     * the LiveData fields.
     */
    fun release() {
        disposables.release()
    }
}

/*
 * Each load goes through PunchCardFacade and posts its answer to its own LiveData, read through
 * the matching observe method. The member share request feeds two streams, one for the first load
 * and one for the today's-habits refresh, so a screen can react to them differently. All
 * subscriptions sit in one PresenterHolder that clear releases. None of the loads overrides error
 * handling.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.viewmodel.compose

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.common.module.a.PresenterHolder
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.facade.PunchCardFacade
import com.ixravel.logic.http.response.BooleanResponse
import com.ixravel.logic.model.punch.PunchCardUnReadCount
import com.ixravel.logic.model.punch.PunchTaskShareInfo

/**
 * Loads of a member's punch card home: the member's share info (first load, and again on
 * "today's habits", which then goes on to the punch dialog), the task poster info, the unread
 * count of the set punch card and whether replenishing is offered.
 */
class PunchCardViewModel {
    private val shareInfo = MutableLiveData<PunchTaskShareInfo>()
    private val shareInfoUpdate = MutableLiveData<PunchTaskShareInfo>()
    private val dialogEvent = MutableLiveData<PunchTaskShareInfo>()
    private val unreadCount = MutableLiveData<PunchCardUnReadCount>()
    private val replenish = MutableLiveData<BooleanResponse>()
    private val holder = PresenterHolder()

    /**
     * Stores nothing; it requests the unread count for the id and posts the answer to unreadCount.
     */
    fun setPunchId(punchCardId: String) {
        holder.addPresenters(PunchCardFacade.getInstance().loadUnreadCount(punchCardId)
            .subscribe(object : ValueListener.ValueListenerBase<PunchCardUnReadCount>() {
                override fun onValue(response: PunchCardUnReadCount) {
                    unreadCount.setValue(response)
                }
            }))
    }

    fun loadShareInfo(punchCardId: String) = loadMemberShare(punchCardId, shareInfo)

    /**
     * The same request as loadShareInfo with only the target stream changed, so observers of the
     * first load aren't fired again by this refresh.
     */
    fun shareTodayHabits(punchCardId: String) = loadMemberShare(punchCardId, shareInfoUpdate)

    private fun loadMemberShare(punchCardId: String, target: MutableLiveData<PunchTaskShareInfo>) {
        holder.addPresenters(PunchCardFacade.getInstance().loadParentPrizeShare(punchCardId)
            .subscribe(object : ValueListener.ValueListenerBase<PunchTaskShareInfo>() {
                override fun onValue(response: PunchTaskShareInfo) {
                    target.setValue(response)
                }
            }))
    }

    /**
     * Uses the task share info request, not the member share one, and posts its answer to
     * dialogEvent.
     */
    fun sharePunchResult(punchCardId: String) {
        holder.addPresenters(PunchCardFacade.getInstance().loadTaskShareInfo(punchCardId)
            .subscribe(object : ValueListener.ValueListenerBase<PunchTaskShareInfo>() {
                override fun onValue(response: PunchTaskShareInfo) {
                    dialogEvent.setValue(response)
                }
            }))
    }

    /**
     * Posts whether replenishing is offered; a null answer is posted as it is.
     */
    fun loadReplenish(punchCardId: String) {
        holder.addPresenters(PunchCardFacade.getInstance().loadReplenishShow(punchCardId)
            .subscribe(object : ValueListener.ValueListenerBase<BooleanResponse>() {
                override fun onValue(response: BooleanResponse?) {
                    replenish.setValue(response)
                }
            }))
    }

    fun observeShareInfo(): LiveData<PunchTaskShareInfo> = shareInfo

    fun observeShareInfoUpdate(): LiveData<PunchTaskShareInfo> = shareInfoUpdate

    fun observeDialogEvent(): LiveData<PunchTaskShareInfo> = dialogEvent

    fun observeUnreadCount(): LiveData<PunchCardUnReadCount> = unreadCount

    fun observeReplenish(): LiveData<BooleanResponse> = replenish

    /**
     * Releases every subscription the loads have added to the holder.
     */
    fun clear() {
        holder.release()
    }
}

/*
 * Holds the latest answers to three punch-card setting changes in LiveData that a screen can
 * observe: publish state, remind time, and deleting the card via forwardEnd. Each setter calls the
 * PunchCardFacade singleton, subscribes a one-off listener and keeps the subscription in a shared
 * PresenterHolder, which dispose releases. None of the listeners overrides onError, so a failed
 * request leaves the LiveData untouched.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.compose

import androidx.lifecycle.MutableLiveData
import com.common.module.a.PresenterHolder
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.facade.PunchCardFacade
import com.ixravel.logic.http.response.BooleanResponse

/**
 * Exposes the results of punch card setting changes as LiveData.
 */
class PunchSettingsViewModel {
    /**
     * Each of these three LiveData receives its response as delivered, null included, from the
     * onValue of its setter. Because value is set directly, the facade has to deliver on the main
     * thread.
     */
    val toggleResult = MutableLiveData<BooleanResponse>()
    val remindResult = MutableLiveData<BooleanResponse>()
    val deleteResult = MutableLiveData<BooleanResponse>()

    /**
     * The open state sent with the request that the latest toggleResult answers.
     */
    var toggledOpen = false
        private set

    private val disposables = PresenterHolder()

    fun setPublished(punchCardId: String, published: Boolean) {
        disposables.addPresenters(
            PunchCardFacade.getInstance()
                .modifyOpen(punchCardId, published)
                .subscribe(object : ValueListener.Base<BooleanResponse>() {
                    override fun onValue(o: BooleanResponse?) {
                        val response = o as BooleanResponse?
                        toggledOpen = published
                        toggleResult.value = response
                    }
                })
        )
    }

    fun setRemindTime(punchCardId: String, remindTime: String) {
        disposables.addPresenters(
            PunchCardFacade.getInstance()
                .modifyRemindTime(punchCardId, remindTime)
                .subscribe(object : ValueListener.Base<BooleanResponse>() {
                    override fun onValue(o: BooleanResponse?) {
                        val response = o as BooleanResponse?
                        remindResult.value = response
                    }
                })
        )
    }

    fun deleteCard(punchCardId: String) {
        disposables.addPresenters(
            PunchCardFacade.getInstance()
                .forwardEnd(punchCardId)
                .subscribe(object : ValueListener.Base<BooleanResponse>() {
                    override fun onValue(o: BooleanResponse?) {
                        val response = o as BooleanResponse?
                        deleteResult.value = response
                    }
                })
        )
    }

    fun dispose() {
        disposables.release()
    }
}

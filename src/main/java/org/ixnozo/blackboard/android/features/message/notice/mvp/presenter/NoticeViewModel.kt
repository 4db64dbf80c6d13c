/*
 * Holds three observable results for a notice: its praise data, the outcome of setting a receipt
 * attitude, and the outcome of toggling praise. Each is filled by one MessageFacade call whose
 * subscription goes into a shared PresenterHolder, and cancelRequests releases them all together.
 */
package org.ixnozo.blackboard.android.features.message.notice.mvp.presenter

import androidx.lifecycle.MutableLiveData

import com.common.module.a.PresenterHolder
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.facade.MessageFacade
import com.ixravel.logic.http.response.BooleanResponse
import com.ixravel.logic.model.ReceiptAttitude
import com.ixravel.logic.model.notice.NoticePraise

class NoticeViewModel {

    /**
     * Only a successful value is posted to these LiveData fields. Nothing here sets them on error,
     * so a failed call leaves the previous value in place.
     */
    val praise = MutableLiveData<NoticePraise>()

    val receiptAttitude = MutableLiveData<BooleanResponse>()

    val toggleResult = MutableLiveData<BooleanResponse>()

    /**
     * Collects every subscription started by this object so that cancelRequests can release them
     * in one call.
     */
    private val presenterHolder = PresenterHolder()

    fun loadPraise(messageId: String, classroomId: String) {
        // Setting LiveData.value requires the main thread, so this relies on the listener's
        // onValue being delivered there.
        val praisePresenter = MessageFacade.getInstance().fetchNoticePraise(messageId, classroomId)
            .subscribe(object : ValueListener.ValueListenerBase<NoticePraise>() {
                override fun onValue(result: NoticePraise) {
                    onPraise(result)
                }

                fun onPraise(praise: NoticePraise) {
                    this@NoticeViewModel.praise.value = praise
                }
            })
        presenterHolder.addPresenters(praisePresenter)
    }

    /**
     * The parameter shadows the receiptAttitude field, so the listener reaches the field through
     * this@NoticeViewModel.
     */
    fun updateReceiptAttitude(messageId: String, receiptAttitude: ReceiptAttitude) {
        val presenter = MessageFacade.getInstance().setReceiptAttitude(messageId, receiptAttitude)
            .subscribe(object : ValueListener.ValueListenerBase<BooleanResponse>() {
                override fun onValue(result: BooleanResponse) {
                    onResponse(result)
                }

                fun onResponse(response: BooleanResponse) {
                    this@NoticeViewModel.receiptAttitude.value = response
                }
            })
        presenterHolder.addPresenters(presenter)
    }


    /**
     * Here value is the requested praise state for the message; the server's BooleanResponse is
     * what goes into toggleResult.
     */
    fun updateToggle(messageId: String, value: Boolean) {
        val togglePresenter = MessageFacade.getInstance().setNoticePraise(messageId, value)
            .subscribe(object : ValueListener.ValueListenerBase<BooleanResponse>() {
                override fun onValue(result: BooleanResponse) {
                    onResponse(result)
                }

                fun onResponse(response: BooleanResponse) {
                    toggleResult.value = response
                }
            })
        presenterHolder.addPresenters(togglePresenter)
    }

    /**
     * Releases every subscription added since this object was created; a call started afterwards
     * is added to the same holder again.
     */
    fun cancelRequests() {
        presenterHolder.release()
    }
}

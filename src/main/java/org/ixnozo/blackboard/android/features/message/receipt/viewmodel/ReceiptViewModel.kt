/*
 * Loads a message's receipt detail or its homework receipt and exposes each result, plus any error
 * from either load, through LiveData for the screen to observe. Every subscription goes into one
 * holder so that clear can release them together when the owner is done.
 */
package org.ixnozo.blackboard.android.features.message.receipt.viewmodel

import androidx.lifecycle.MutableLiveData
import com.common.module.a.PresenterHolder
import com.ixravel.core.observable.ValueListener.ValueListenerBase
import com.ixravel.logic.facade.HomeworkRepository
import com.ixravel.logic.facade.MessageFacade
import com.ixravel.logic.http.response.HomeworkReceiptResponse
import com.ixravel.logic.http.response.MessageReceiptDetailResponse

class ReceiptViewModel {
    val detailLiveData = MutableLiveData<MessageReceiptDetailResponse>()
    val homeworkLiveData = MutableLiveData<HomeworkReceiptResponse>()
    /**
     * Both loads share this, so an observer cannot tell from this value alone which request
     * failed.
     */
    val errorLiveData = MutableLiveData<Throwable>()
    private val compositeSubscription = PresenterHolder()

    fun loadDetail(messageId: String) {
        compositeSubscription.addPresenters(MessageFacade.getInstance().fetchReceiptDetail(messageId)
                .subscribe(object : ValueListenerBase<MessageReceiptDetailResponse>() {
                    override fun onValue(o: MessageReceiptDetailResponse?) {
                        // Setting value directly requires this callback to arrive on the main
                        // thread, and a null response is published as null.
                        detailLiveData.value = o as MessageReceiptDetailResponse?
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        errorLiveData.value = e
                    }
                }))
    }

    fun loadHomework(messageId: String) {
        compositeSubscription.addPresenters(HomeworkRepository.getInstance().fetchHomeworkReceipt(messageId)
                .subscribe(object : ValueListenerBase<HomeworkReceiptResponse>() {
                    override fun onValue(o: HomeworkReceiptResponse?) {
                        // Setting value directly needs the main thread here too, and the homework
                        // result replaces any earlier one.
                        homeworkLiveData.value = o as HomeworkReceiptResponse?
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        errorLiveData.value = e
                    }
                }))
    }

    /**
     * The owner must call this when it is done, because this class is not an androidx ViewModel
     * and nothing clears it automatically.
     */
    fun clear() {
        compositeSubscription.release()
    }

}

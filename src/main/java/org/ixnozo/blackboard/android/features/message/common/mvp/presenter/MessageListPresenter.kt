/*
 * Loads the message list and marks messages through MessageFacade, exposing the results to the UI
 * as LiveData. List loads also go to an optional LoadStateObserver callback. loadMessages pushes
 * the list into messages, moves status from 1000 to 1001 and notifies callback. Errors also move
 * status to 1001, so status only tells that a load finished, not whether it worked. markRead posts
 * its response into markReadResult. Both subscriptions are kept in one PresenterHolder, and
 * cancelRequests releases them all at once.
 */
package org.ixnozo.blackboard.android.features.message.common.mvp.presenter

import androidx.lifecycle.MutableLiveData
import com.common.module.a.PresenterHolder
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.facade.MessageFacade
import com.ixravel.logic.http.response.BooleanResponse
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.observer.LoadStateObserver

class MessageListPresenter {

    var callback: LoadStateObserver<List<Message>>? = null
    private val requests = PresenterHolder()

    val messages = MutableLiveData<List<Message>>()
    // load state: 1000 before the first load, 1001 once it has finished
    val status = MutableLiveData<Int>()
    val markReadResult = MutableLiveData<BooleanResponse>()

    init {
        status.setValue(1000)
    }

    fun loadMessages() {
        val request = MessageFacade.getInstance().fetchMessageList().subscribe(
            object : ValueListener.ValueListenerBase<List<Message>>() {
                override fun onValue(messages: List<Message>) {
                    // MutableLiveData.setValue must run on the main thread, so the facade has to
                    // deliver this listener there.
                    this@MessageListPresenter.messages.setValue(messages)
                    status.setValue(1001)
                    callback?.onNext(messages)
                }

                override fun onError(e: Throwable?) {
                    super.onError(e)
                    status.setValue(1001)
                    callback?.onError(e)
                }
            }
        )
        requests.addPresenters(request)
    }

    fun markRead(messageId: String) {
        MessageFacade.getInstance()
            .cancelMessageTop(messageId)
            .subscribe(object : ValueListener.ValueListenerBase<BooleanResponse>() {
                override fun onValue(value: BooleanResponse) {
                    markReadResult.setValue(value)
                }
            })
            .also {
                requests.addPresenters(it)
            }
    }

    fun cancelRequests() {
        requests.release()
    }

    companion object {

    }
}

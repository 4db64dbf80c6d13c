/*
 * Pages through timing messages and removes them via MessageFacade, publishing the results as
 * LiveData and to an optional callback. refresh() requests 20 messages from timestamp 0, and
 * loadMore() requests 20 after the stored lastTimestamp. Each of them first records its status
 * code (1001 or 1002) for the shared loadMessages. Each response replaces messages with that page
 * alone, stores the returned cursor for the next loadMore and republishes the status, on errors
 * too.
 */
package org.ixnozo.blackboard.android.features.message.common.mvp.presenter

import androidx.lifecycle.MutableLiveData
import com.ixravel.core.observable.Action
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.facade.MessageFacade
import com.ixravel.logic.http.packet.messsagepanel.TimingMessagePacket
import com.ixravel.logic.http.response.BooleanResponse
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.observer.LoadStateObserver

class TimingMessagePresenter {

    val messages = MutableLiveData<List<Message>>()
    val statusData = MutableLiveData<Int>()
    val selectedMessage = MutableLiveData<Message>()
    var callback: LoadStateObserver<List<Message>>? = null
    val hasMore = MutableLiveData<Boolean>()
    var lastTimestamp = 0L
    // load state: 1000 initially, 1001 after refresh(), 1002 after loadMore()
    private var status = 1000

    init {
        statusData.setValue(status)
    }

    fun refresh() {
        status = 1001
        loadMessages(0L, 20);
    }

    fun loadMore() {
        status = 1002
        loadMessages(lastTimestamp, 20)
    }

    private fun loadMessages(lastTimestamp: Long, count: Int) {
        val fetchTimingMessages = MessageFacade.getInstance().fetchTimingMessages(lastTimestamp, count)
        fetchTimingMessages.subscribe(object : ValueListener.ValueListenerBase<TimingMessagePacket.ResponseData>() {
            override fun onValue(responseData: TimingMessagePacket.ResponseData?) {
                // status is read when the response arrives, so if calls overlap it reports
                // whichever of refresh or loadMore ran last.
                statusData.setValue(status)
                // A null response resets the cursor to 0, so the next loadMore starts again from
                // the beginning.
                this@TimingMessagePresenter.lastTimestamp = responseData?.lastTimestamp ?: 0L
                this@TimingMessagePresenter.hasMore.setValue(responseData?.isHasMore ?: false)
                this@TimingMessagePresenter.messages.setValue(responseData?.messages)
                callback?.onNext(responseData?.messages)
            }

            override fun onError(e: Throwable?) {
                super.onError(e)
                statusData.setValue(status)
                callback?.onError(e)
            }
        })
    }

    /**
     * Returns the subscription so the caller can keep or cancel it. selectedMessage is set only
     * when the response is non-null and successful.
     */
    fun dismissMessage(message: Message): Action {
        return MessageFacade.getInstance().removeTimingMessage(message.id).subscribe(
            object : ValueListener.ValueListenerBase<BooleanResponse>() {
                override fun onValue(response: BooleanResponse?) {
                    if (response != null && response.isSuccessful) {
                        selectedMessage.setValue(message)
                    }
                }
            }
        )
    }

    companion object {

    }
}

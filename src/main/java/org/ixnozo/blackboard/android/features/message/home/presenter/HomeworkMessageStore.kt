/*
 * Loads homework messages for one category status in pages of ten through the message facade and
 * publishes them as LiveData. Page 0 goes to the first-page LiveData and is also pushed to the
 * optional LoadStateObserver; later pages go only to the next-page LiveData. The loading flag
 * starts false and is set true once any request answers or fails, so observers read it as a
 * completion signal. The callback is read when the answer arrives, not captured at request time.
 */
package org.ixnozo.blackboard.android.features.message.home.presenter

import androidx.lifecycle.MutableLiveData
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.facade.MessageFacade
import com.ixravel.logic.http.response.HomeworkMessageResponse
import com.ixravel.logic.model.homework.HomeworkMessageCategoryType
import org.ixnozo.blackboard.android.observer.LoadStateObserver

class HomeworkMessageStore {
    companion object {
        /**
         * Sent as the page size with every request; the page index itself comes from the caller.
         */
        const val PAGE_SIZE = 10
    }

    private val insertedPage = MutableLiveData<HomeworkMessageResponse?>()
    private val nextPage = MutableLiveData<HomeworkMessageResponse?>()
    private val loading = MutableLiveData<Boolean?>()
    private var callback: LoadStateObserver<HomeworkMessageResponse>? = null

    init {
        insertedPage.value = null
        loading.value = false
    }

    fun getFirstPage() = insertedPage
    fun getNextPage() = nextPage
    fun getLoading() = loading

    fun setCallback(callback: LoadStateObserver<HomeworkMessageResponse>?) {
        this.callback = callback
    }

    fun getCallback(): LoadStateObserver<HomeworkMessageResponse>? {
        return callback
    }

    fun load(status: HomeworkMessageCategoryType) = loadPage(status)

    fun loadPage(status: HomeworkMessageCategoryType, page: Long = 0) {

        MessageFacade.getInstance().fetchHomeworkMessages(status, page, PAGE_SIZE)
            .subscribe(object : ValueListener.ValueListenerBase<HomeworkMessageResponse>() {

                override fun onValue(value: HomeworkMessageResponse?) {
                    handleResponse(value as HomeworkMessageResponse?)
                }

                private fun handleResponse(response: HomeworkMessageResponse?) {
                    // Routing uses the page index captured by this loadPage call; for example,
                    // loadPage(status, 2) writes to nextPage and skips the callback, even when the
                    // response is null.
                    when (page) {
                        0L -> {
                            insertedPage.value = response
                            callback?.onNext(response)
                        }
                        else -> nextPage.value = response
                    }

                    // Set after the page LiveData, so observers of loading see the page already
                    // stored.
                    loading.value = true
                }

                override fun onError(t: Throwable) {
                    super.onError(t)

                    loading.value = true

                    // Errors on later pages reach observers only through the loading flag.
                    if (page == 0L) {
                        // 仅在 THREE_DAY_IN / PROCESSING 状态出错时执行回调
                        if (status == HomeworkMessageCategoryType.THREE_DAY_IN || status == HomeworkMessageCategoryType.PROCESSING) {
                            callback?.onError(t)
                        }
                    }
                }

            })
    }
}

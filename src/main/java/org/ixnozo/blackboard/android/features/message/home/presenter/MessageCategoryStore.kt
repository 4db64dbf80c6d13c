/*
 * Pages through one message category with a cursor held in the store. The last timestamp, the
 * status and a use-cache flag go out with each request and are replaced from each non-null answer.
 * A cursor of 0 marks the first page, whose answer goes to the first-page LiveData and the
 * optional LoadStateObserver; any other cursor sends the answer to the next-page LiveData. reload
 * resets the cursor before loading, while loadPage continues from where the last answer left it.
 */
package org.ixnozo.blackboard.android.features.message.home.presenter

import androidx.lifecycle.MutableLiveData
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.facade.MessageFacade
import com.ixravel.logic.model.MessageCategory
import org.ixnozo.blackboard.android.observer.LoadStateObserver

class MessageCategoryStore {
    companion object {
        const val PAGE_SIZE = 10
        /**
         * Sentinel for no page loaded yet; both response routing and error reporting compare
         * against it.
         */
        const val DEFAULT_LAST_TIMESTAMP = 0L
        val DEFAULT_STATUS = MessageCategory.Status.ON
    }

    private val firstPage = MutableLiveData<MessageCategory?>()
    private val nextPage = MutableLiveData<MessageCategory?>()
    private val loading = MutableLiveData<Boolean?>()
    private var callback: LoadStateObserver<MessageCategory>? = null
    private var useCache = true
    private var lastTimestamp = DEFAULT_LAST_TIMESTAMP
    private var status = DEFAULT_STATUS

    init {
        firstPage.value = null
        loading.value = false
    }

    fun getFirstPage() = firstPage
    fun getNextPage() = nextPage
    fun getLoading() = loading

    fun setCallback(callback: LoadStateObserver<MessageCategory>?) {
        this.callback = callback
    }

    fun getCallback(): LoadStateObserver<MessageCategory>? {
        return callback
    }

    fun setUseCache(useCache: Boolean) {
        this.useCache = useCache
    }

    fun setLastTimestamp(lastTimestamp: Long) {
        this.lastTimestamp = lastTimestamp
    }

    fun getLastTimestamp(): Long {
        return lastTimestamp
    }

    fun setStatus(status: MessageCategory.Status) {
        this.status = status
    }

    /**
     * Resetting all three fields first makes the request match a fresh store's first call and
     * routes its answer to firstPage.
     */
    fun reload(category: MessageCategory.Category) {
        useCache = true
        lastTimestamp = DEFAULT_LAST_TIMESTAMP
        status = DEFAULT_STATUS
        loadPage(category)
    }

    fun loadPage(category: MessageCategory.Category) {

        MessageFacade
            .getInstance()
            .loadMessageCategory(
                category,
                lastTimestamp,
                status,
                useCache,
                PAGE_SIZE
            )
            .subscribe(object : ValueListener.ValueListenerBase<MessageCategory>() {

                override fun onValue(value: MessageCategory?) {
                    handleResponse(value as MessageCategory?)
                }

                private fun handleResponse(response: MessageCategory?) {
                    // The cursor is read here before it is advanced below, so the answer is routed
                    // by the cursor that was sent, unless a setter changed it meanwhile. Example:
                    // the first call sends 0 and fills firstPage; if that answer carries
                    // lastTimestamp 500, the next loadPage sends 500 and fills nextPage.
                    when (lastTimestamp) {
                        DEFAULT_LAST_TIMESTAMP -> {
                            firstPage.value = response
                            callback?.onNext(response)
                        }

                        else -> nextPage.value = response
                    }

                    // A null answer keeps the old cursor, so the next call repeats the same
                    // request; an answer with lastTimestamp 0 makes the next call count as a first
                    // page again.
                    response?.let {
                        setLastTimestamp(it.lastTimestamp)
                        setStatus(it.lastStatus)
                        setUseCache(it.isHasCache)
                    }
                    loading.value = true
                }

                override fun onError(t: Throwable) {
                    super.onError(t)

                    loading.value = true

                    // Later-page errors show only through the loading flag, and the cursor stays
                    // put, so calling loadPage again retries the same page.
                    if (lastTimestamp == DEFAULT_LAST_TIMESTAMP) {
                        callback?.onError(t)
                    }
                }

            })
    }
}

/*
 * Deletes an extra homework entry through HomeworkRepository and reports the server's
 * BooleanResponse to an optional callback, together with the id of the extra. Each request's
 * subscription is kept in a PresenterHolder until dispose() releases them.
 */
package org.ixnozo.blackboard.android.features.message.homework.presenter

import com.common.module.a.PresenterHolder
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.facade.HomeworkRepository
import com.ixravel.logic.http.response.BooleanResponse
import org.ixnozo.blackboard.android.features.message.homework.callback.BooleanResultCallback

class ExtraDeleteRemoteController (delegate: BooleanResultCallback?){

    private val delegate = delegate
    private val disposables = PresenterHolder()

    /**
     * Captures the extraId of each request, so the callback can tell which delete a response
     * belongs to even when several run at once.
     */
    private class DeleteCallback(
        private val delegate: BooleanResultCallback?,
        private val extraId: String
    ) : ValueListener.ValueListenerBase<BooleanResponse>() {

        override fun onValue(value: BooleanResponse?) {
            this.handleResponse(value as BooleanResponse)
        }

        private fun handleResponse(value: BooleanResponse) {
            delegate?.onRequestDone(extraId, value)
        }

        override fun onError(error: Throwable?) {
            super.onError(error)
            delegate?.onRequestStart()
        }
    }

    fun deleteExtra(extraId: String, homeworkId: String) {
        this.disposables.addPresenters(HomeworkRepository.getInstance().deleteExtraHomework(extraId, homeworkId)
            .subscribe(DeleteCallback(delegate, extraId)))
    }

    /**
     * Releases every subscription added by deleteExtra.
     */
    fun dispose() {
        disposables.release()
    }
}

/*
 * Asks the repository to send a revision reminder for one homework and reports back to an optional
 * view. A delivered value leads to onRemindLoaded with the original HomeworkRemind, and an error
 * leads to onRemindStart. Subscriptions are held so that cancel can release pending requests.
 */
package org.ixnozo.blackboard.android.features.message.homework.presenter

import com.common.module.a.PresenterHolder
import com.ixravel.core.observable.ValueListener.ValueListenerBase
import com.ixravel.logic.facade.HomeworkRepository
import com.ixravel.logic.http.response.BooleanResponse
import org.ixnozo.blackboard.android.features.message.homework.callback.HomeworkRemindCallback
import org.ixnozo.blackboard.android.features.message.homework.model.HomeworkRemind

class HomeworkRemindPresenter(private val view: HomeworkRemindCallback?) {

    private val tasks = PresenterHolder()

    fun remind(homeworkRemind: HomeworkRemind) {
        tasks.addPresenters(HomeworkRepository.getInstance()
                .notifyRevision(homeworkRemind.homeworkId)
                .subscribe(object : ValueListenerBase<BooleanResponse>() {
                    public override fun onValue(o: BooleanResponse?) {
                        handleResponse(o as BooleanResponse?)
                    }

                    public override fun onError(e: Throwable) {
                        view?.onRemindStart()
                    }

                    // The response is not inspected, so an unsuccessful or null BooleanResponse
                    // still counts as loaded.
                    private fun handleResponse(response: BooleanResponse?) {
                        view?.onRemindLoaded(homeworkRemind)
                    }
                })
        )
    }

    fun cancel() {
        tasks.release()
    }
}

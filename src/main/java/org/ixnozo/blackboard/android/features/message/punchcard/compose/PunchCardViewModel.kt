/*
 * Loads the detail of one punch-card task, choosing the teacher or the parent endpoint, and
 * publishes either response through the single taskResult LiveData. Subscription handles go into
 * disposables, and release() forwards release to it.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.compose

import androidx.lifecycle.MutableLiveData
import com.common.module.a.PresenterHolder
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.facade.PunchCardFacade
import com.ixravel.logic.model.punch.PunchTaskResponse

class PunchCardViewModel {
    private val _taskResult = MutableLiveData<PunchTaskResponse>()
    val taskResult: MutableLiveData<PunchTaskResponse> get() = _taskResult

    private val disposables = PresenterHolder()

    /**
     * Both branches write to taskResult, so if both kinds of load are started, observers see
     * whichever response arrives last.
     */
    fun loadTask(isTeacher: Boolean, punchCardId: String) {
        if (isTeacher) {
            loadTeacherTask(punchCardId)
        } else {
            loadParentTask(punchCardId)
        }
    }

    private fun loadTeacherTask(punchCardId: String) {
        val unbinder = PunchCardFacade.getInstance().loadTeacherTaskDetail(punchCardId).subscribe(object : ValueListener.ValueListenerBase<PunchTaskResponse>() {

            override fun onValue(response: PunchTaskResponse?) {
                taskResult.setValue(response)
            }
        })

        disposables.addPresenters(unbinder)
    }

    /**
     * Public, unlike the teacher variant, so callers can request the parent detail directly
     * without going through the isTeacher switch.
     */
    fun loadParentTask(punchCardId: String) {
        val unbinder = PunchCardFacade.getInstance().loadParentTaskDetail(punchCardId).subscribe(object : ValueListener.ValueListenerBase<PunchTaskResponse>() {

            override fun onValue(response: PunchTaskResponse?) {
                taskResult.setValue(response)
            }
        })

        disposables.addPresenters(unbinder)
    }

    fun release() {
        disposables.release()
    }
}

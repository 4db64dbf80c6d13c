/*
 * Sends three homework settings for a message to the repository, each only when the message and
 * its homeworkView are non-null, and reports the outcome through a toast chosen by the attached
 * callback. setHomeworkTime toasts on both success and failure, setHomeworkFlag reports nothing,
 * and setHomeworkMark toasts only on success. Every subscription is kept in one holder so that
 * cancel can release them together.
 */
package org.ixnozo.blackboard.android.features.message.homework.presenter

import com.common.module.a.PresenterHolder
import com.common.module.view.ToastHelper
import com.ixravel.core.observable.ValueListener.ValueListenerBase
import com.ixravel.logic.facade.HomeworkRepository
import com.ixravel.logic.http.response.BooleanResponse
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R

class HomeworkMessagePresenter{
    private val tasks = PresenterHolder()

    /**
     * A null message, or a message without homeworkView, skips the request entirely, so no toast
     * appears.
     */
    fun setHomeworkTime(message: Message?, time: Long) {
        if (message?.homeworkView != null) {
            tasks.addPresenters(HomeworkRepository.getInstance()
                    .setHomeworkEndTime(message.id, time)
                    .subscribe(ActivitiesCallback())
            )
        }
    }

    fun setHomeworkFlag(message: Message?, open: Boolean) {
        if (message?.homeworkView != null) {
            tasks.addPresenters(HomeworkRepository.getInstance()
                    .setHomeworkOpen(message.id, open)
                    .subscribe(SilentCallback())
            )
        }
    }

    fun setHomeworkMark(message: Message?, mark: Boolean) {
        if (message?.homeworkView != null) {
            tasks.addPresenters(HomeworkRepository.getInstance()
                    .setHomeworkNeedJoin(message.id, mark)
                    .subscribe(SuccessCallback())
            )
        }
    }

    fun cancel() {
        tasks.release()
    }

    class ActivitiesCallback : ValueListenerBase<BooleanResponse>() {
        public override fun onValue(o: BooleanResponse?) {
            // Casting to the non-null type means a null response throws here instead of reaching
            // the toast logic.
            showActivitiesResult(o as BooleanResponse)
        }

        private fun showActivitiesResult(value: BooleanResponse) {
            if (value.isSuccessful) {
                ToastHelper.show(R.string.common_success)
            }
            else {
                ToastHelper.show(R.string.homework_set_up_activities_fail)
            }
        }
    }

    /**
     * Subscribed so that the open-flag request has a listener; the response is dropped whether it
     * is null or not.
     */
    class SilentCallback : ValueListenerBase<BooleanResponse>() {
        public override fun onValue(o: BooleanResponse?) {
            ignoreResponse(o as BooleanResponse?)
        }

        private fun ignoreResponse(response: BooleanResponse?) {
        }
    }

    /**
     * Unlike ActivitiesCallback, this callback shows no toast on failure, and its nullable cast
     * accepts a null response.
     */
    class SuccessCallback : ValueListenerBase<BooleanResponse>() {
        public override fun onValue(o: BooleanResponse?) {
            showSuccess(o as BooleanResponse?)
        }

        /**
         * Only a non-null response whose isSuccessful is true counts as success here.
         */
        private fun showSuccess(response: BooleanResponse?) {
            if (response != null && response.isSuccessful) {
                ToastHelper.show(R.string.common_success)
            }
        }
    }
}

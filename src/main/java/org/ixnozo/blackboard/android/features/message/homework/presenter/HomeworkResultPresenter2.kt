/*
 * Runs the actions on one homework result through the repository and reports the outcome either to
 * the optional BooleanPairCallback view or through toasts. confirmResult and reviseResult send
 * values to the view's first and second done callbacks, passing resultId so the view can match the
 * reply, and send errors to the matching start callbacks. The other actions use the nested
 * callback classes, and most of those only toast. submitRevision also attaches a progress observer
 * to the same observable. Every subscription goes into one holder, so cancel releases all
 * outstanding work at once.
 */
package org.ixnozo.blackboard.android.features.message.homework.presenter

import android.content.Context
import com.common.module.a.PresenterHolder
import com.common.module.view.ToastHelper
import com.ixravel.commons.Task
import com.ixravel.core.network.WithProgress
import com.ixravel.core.observable.Action
import com.ixravel.core.observable.ValueListener.ValueListenerBase
import com.ixravel.logic.facade.HomeworkRepository
import com.ixravel.logic.http.request.HomeworkResultMarkRequest
import com.ixravel.logic.http.request.message.HomeworkStatusRequest
import com.ixravel.logic.http.response.BooleanResponse
import com.ixravel.logic.model.Audio
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.homework.callback.BooleanPairCallback
import org.ixnozo.blackboard.android.observer.ProgressDialogCallback

class HomeworkResultPresenter2(private val view: BooleanPairCallback?) {

    private val tasks = PresenterHolder()

    /**
     * Calls recallHomeworkResult with homeworkId before resultId, which is the reverse of this
     * method's parameter order.
     */
    fun confirmResult(resultId: String, homeworkId: String) {
        tasks.addPresenters(HomeworkRepository.getInstance()
                .recallHomeworkResult(homeworkId, resultId)
                .subscribe(object : ValueListenerBase<BooleanResponse>() {
                    override fun onValue(o: BooleanResponse) {
                        handleResponse(o as BooleanResponse)
                    }

                    // Errors reach the view only through onFirstStart, which carries no resultId,
                    // unlike the value path.
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        view?.onFirstStart()
                    }

                    private fun handleResponse(value: BooleanResponse) {
                        view?.onFirstDone(resultId, value)
                    }
                })
        )
    }

    /**
     * Deletes the result by resultId alone and routes the reply to the view's second pair of
     * callbacks.
     */
    fun reviseResult(resultId: String, homeworkId: String, type: Boolean, content: String) {
        tasks.addPresenters(HomeworkRepository.getInstance()
                .deleteHomeworkResult(resultId)
                .subscribe(object : ValueListenerBase<BooleanResponse>() {
                    override fun onValue(o: BooleanResponse) {
                        handleResponse(o as BooleanResponse)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        view?.onSecondStart()
                    }

                    private fun handleResponse(value: BooleanResponse) {
                        view?.onSecondDone(resultId, value)
                    }
                })
        )
    }

    fun markResult(homeworkId: String, homeworkResultId: String, checked: Boolean) {
        tasks.addPresenters(HomeworkRepository.getInstance()
                .praiseHomeworkResult(homeworkId, homeworkResultId, checked)
                .subscribe(MarkCallback())
        )
    }

    /**
     * Both branches pass the same message resource, but SetExcellentCallback shows it only when
     * excellent is true, so recalling high quality is silent. For example, excellent=true with a
     * successful reply toasts, while excellent=false never does.
     */
    fun setExcellent(homeworkId: String, homeworkResultId: String, excellent: Boolean) {
        tasks.addPresenters(if (excellent) HomeworkRepository.getInstance()
                .setHighQuality(homeworkId, homeworkResultId)
                .subscribe(SetExcellentCallback(excellent, R.string.homework_set_excellent_show))
        else HomeworkRepository.getInstance().recallHighQuality(homeworkId, homeworkResultId)
                .subscribe(SetExcellentCallback(excellent, R.string.homework_set_excellent_show)))
    }

    /**
     * Content is copied only when it is non-empty, and audio only when it is non-null, so a blank
     * content field is left unset on the request; for example, content "" with an audio clip sends
     * only the audio.
     */
    fun submitRevision(context: Context, resultId: String, homeworkId: String, content: String?, audio: Audio?) {
        val homeworkStatusRequest = HomeworkStatusRequest()
        homeworkStatusRequest.homeworkId = homeworkId
        homeworkStatusRequest.resultId = resultId
        if (!content.isNullOrEmpty()) {
            homeworkStatusRequest.content = content
        }
        if (null != audio) {
            homeworkStatusRequest.audio = audio
        }

        val observable = HomeworkRepository.getInstance().uploadAndSetReviewStatus(homeworkStatusRequest)
        // Subscribing first produces the Action that DismissTask needs, so the progress observer
        // can only be built after this line.
        val action = observable.subscribe(RevisionCallback())
        // The boolean argument is whether audio is attached, and the dialog observer receives the
        // DismissTask that runs this subscription's action.
        observable.addObserver(ProgressDialogCallback(context, audio != null, DismissTask(action)))
        tasks.addPresenters(action)
    }

    fun passResult(resultId: String, homeworkId: String) {
        tasks.addPresenters(HomeworkRepository.getInstance()
                .passHomeworkResult(homeworkId, resultId)
                .subscribe(PassSuccessCallback())
        )
    }

    fun markHomework(resultId: String, homeworkId: String, type: String, score: Int) {
        tasks.addPresenters(HomeworkRepository.getInstance()
                .markHomeworkResult(HomeworkResultMarkRequest(homeworkId, resultId, type, score))
                .subscribe(MarkSuccessCallback())
        )
    }

    fun cancel() {
        tasks.release()
    }

    /**
     * Toasts on every delivered value without checking isSuccessful.
     */
    class PassSuccessCallback : ValueListenerBase<BooleanResponse>() {
        public override fun onValue(o: BooleanResponse) {
            showPassSuccess(o as BooleanResponse)
        }

        private fun showPassSuccess(value: BooleanResponse) {
            ToastHelper.show(R.string.homework_pass_success)
        }
    }

    class RevisionCallback : ValueListenerBase<WithProgress<BooleanResponse>>() {
        public override fun onValue(o: WithProgress<BooleanResponse>?) {
            showRevisionSuccess(o as WithProgress<BooleanResponse>?)
        }

        /**
         * Toasts only when the wrapper and its data both exist and the data reports success; null
         * data falls back to false, so a wrapper whose data is still null stays silent.
         */
        private fun showRevisionSuccess(progress: WithProgress<BooleanResponse>?) {
            if ( progress != null
                && progress.data?.isSuccessful ?: false) {
                ToastHelper.show(R.string.homework_revision_success)
            }

        }
    }

    /**
     * Adapts the subscription's Action to the Task interface so that another component can run it;
     * a null action makes execute do nothing.
     */
    class DismissTask(private val action: Action?) : Task {
        override fun execute() {
            action?.run()
        }
    }

    /**
     * Receives the praise reply and discards it, so markResult gives no feedback.
     */
    class MarkCallback : ValueListenerBase<BooleanResponse>() { 
        public override fun onValue(o: BooleanResponse) {
            handleMark(o as BooleanResponse)
        }

        private fun handleMark(value: BooleanResponse) {
        }
    }

    class SetExcellentCallback internal constructor(private val excellent: Boolean, private val messageRes: Int) : ValueListenerBase<BooleanResponse>() {

        public override fun onValue(o: BooleanResponse) {
            showExcellentToast(o as BooleanResponse)
        }

        private fun showExcellentToast(value: BooleanResponse) {
            if (value.isSuccessful && excellent) {
                ToastHelper.show(messageRes)
            }
        }
    }

    /**
     * Toasts the marking success text for any delivered value, whether or not isSuccessful is
     * true.
     */
    class MarkSuccessCallback : ValueListenerBase<BooleanResponse>() {
        public override fun onValue(o: BooleanResponse) {
            showMarkSuccess(o as BooleanResponse)
        }

        private fun showMarkSuccess(value: BooleanResponse) {
            ToastHelper.show(R.string.homework_marking_success)
        }
    }
}

/*
 * Drives feedback screens by uploading a FeedbackAdvice behind a progress dialog and by fetching
 * the feedback list for FeedbackView. Both subscriptions are registered through addRequests on the
 * base presenter. The upload action is kept in submitTask so that the Task given to the progress
 * dialog can run it again.
 */
package org.ixnozo.blackboard.android.features.user.actions

import android.content.Context
import com.ixravel.commons.Task
import com.ixravel.core.network.MessageContentUploader
import com.ixravel.core.network.WithProgress
import com.ixravel.core.observable.Action
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.facade.FeedbackFacade
import com.ixravel.logic.http.response.BooleanResponse
import com.ixravel.logic.http.response.FeedbackAdviceResponse
import com.ixravel.logic.model.FeedbackAdvice
import org.ixnozo.blackboard.android.observer.ProgressDialogCallback
import org.ixnozo.blackboard.android.mvp.BasePresenter

class FeedbackPresenter(view: FeedbackPresenter.FeedbackView?) : BasePresenter<FeedbackPresenter.FeedbackView>(view) {

    /**
     * Holds the action returned by the upload chain. The dialog's Task reads this field only when
     * it executes, so it sees the action assigned after subscribe returns.
     */
    private var submitTask: Action? = null

    interface FeedbackView {
        fun showProgress()
        fun onSubmitSucceeded()
        fun onFeedbackSubmitted(response: FeedbackAdviceResponse)
    }

    /**
     * Fetches the feedback list with the given timeout and hands the response to
     * onFeedbackSubmitted, but only while a view is attached.
     */
    fun cancelTasks(timeout: Int) {
        addRequests(FeedbackFacade.getInstance()
                .fetchFeedbackList(timeout)
                .subscribe(object : ValueListener.ValueListenerBase<FeedbackAdviceResponse>() {
                    override fun onValue(value: FeedbackAdviceResponse?) {
                        if (view.isPresent) {
                            view.get().onFeedbackSubmitted(value as FeedbackAdviceResponse)
                        }
                    }
                }))
    }



    fun submitFeedback(context: Context, advice: FeedbackAdvice) {
        // Passed to ProgressDialogCallback as its second argument, so whether the advice has files
        // decides how that callback is built.
        val hasFiles = MessageContentUploader.hasFilesToUpload(advice)
        submitTask = FeedbackFacade.getInstance()
                .uploadFeedback(advice)
                .addObserver(ProgressDialogCallback(
                        context,
                        hasFiles,
                        object : Task {
                            // Runs whatever action submitTask holds at that moment; while the
                            // field is still null, nothing happens.
                            override fun execute() {
                                submitTask?.run()
                            }
                        }
                ))
                .subscribe(object : ValueListener.ValueListenerBase<WithProgress<BooleanResponse>>() {
                    override fun onValue(value: WithProgress<BooleanResponse>?) {
                        handleResult(value as WithProgress<BooleanResponse>)
                    }

                    fun handleResult(result: WithProgress<BooleanResponse>) {
                        // The view hears only of a successful result: values whose data is null,
                        // or whose data is not successful, produce no callback.
                        if (result.data != null) {
                            if (result.data!!.isSuccessful) {
                                if (view.isPresent) {
                                    view.get().onSubmitSucceeded()
                                }
                            }
                        }
                    }
                })
        addRequests(submitTask)
    }


}

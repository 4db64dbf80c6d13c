/*
 * Loads data for a homework screen through HomeworkRepository and pushes each result to the
 * optional HomeworkDataView: the homework detail, its extra messages, the result count and a read
 * mark. openResult fetches the current user's own result and then launches
 * PartakeHomeworkActivity, either with that result or without it. Every subscription is handed to
 * addRequests, and view calls are skipped when the view is null.
 */
package org.ixnozo.blackboard.android.features.message.homework.presenter

import androidx.fragment.app.Fragment
import com.ixravel.commons.StringUtils
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.facade.HomeworkRepository
import com.ixravel.logic.http.request.HomeworkResultCountRequest
import com.ixravel.logic.http.request.message.HomeworkResultListRequest
import com.ixravel.logic.http.response.BooleanResponse
import com.ixravel.logic.http.response.HomeworkResultCountResponse
import com.ixravel.logic.model.Homework
import com.ixravel.logic.model.HomeworkResult
import com.ixravel.logic.model.Message
import com.ixravel.logic.model.homework.ExtraMessage
import org.ixnozo.blackboard.android.features.message.homework.activity.PartakeHomeworkActivity
import org.ixnozo.blackboard.android.features.message.homework.callback.HomeworkDataView
import org.ixnozo.blackboard.android.mvp.BasePresenter

class HomeworkResultPresenter(private val view: HomeworkDataView?) : BasePresenter<HomeworkDataView>(view) {

    companion object {
        /**
         * Lists the three result states whose counts loadResultCount requests, in the order
         * NO_OPERATE, REVIEW, PASS. The list is built once in the companion object, so every count
         * request shares this same list instance.
         */
        private val statusModes: ArrayList<String>
        init {
            statusModes = arrayListOf(
                HomeworkResultListRequest.Type.NO_OPERATE.type,
                HomeworkResultListRequest.Type.REVIEW.type,
                HomeworkResultListRequest.Type.PASS.type
            )
        }
    }

    /**
     * Loads the homework detail and passes it to the view
     * @param homeworkId (String) id of homework
     */

    fun loadHomework(homeworkId: String) {
        val action = HomeworkRepository.getInstance().fetchHomeworkDetail(homeworkId)
            .subscribe(object : ValueListener.ValueListenerBase<Homework>() {
                override fun onValue(value: Homework?) {
                    handleHomework(value as Homework)
                }
                private fun handleHomework(value: Homework) {
                    view?.showHomework(value)
                }
                override fun onError(e: Throwable?) {
                    super.onError(e)
                    // The detail, extra-message and count loads all fail into onRefreshFailure, so
                    // the view cannot tell which request failed.
                    view?.onRefreshFailure()
                }
            })
        addRequests(action)
    }

    fun openResult(fragment: Fragment, message: Message) {
        // Requests the cached result that belongs to the current user, taken from Myself, for this
        // message's homework.
        val observable = HomeworkRepository.getInstance().fetchUserHomeworkResultCached(message.id, Myself.get().userId, true)
        val action = observable.subscribe(OpenResultCallback(fragment, message))
        addRequests(action)
    }


    /**
     * isRefresh is never sent to the server; it is only passed back to showExtraMessages.
     */
    fun loadExtraMessages(message: Message, isRefresh: Boolean = false) {
        val action = HomeworkRepository.getInstance().fetchExtraMessages(message.id, message.classroomId)
            .subscribe(object : ValueListener.ValueListenerBase<List<ExtraMessage>>() {
                override fun onValue(value: List<ExtraMessage>?) {
                    handleExtraMessages(value as List<ExtraMessage>)
                }
                private fun handleExtraMessages(value: List<ExtraMessage>) {
                    view?.showExtraMessages(value, isRefresh)
                }
                override fun onError(e: Throwable?) {
                    // Unlike the detail and count loads, this handler does not call super.onError
                    // before notifying the view.
                    view?.onRefreshFailure()
                }
            })
        addRequests(action)
    }

    fun markHomeworkRead(homeworkId: String) {
        // The acknowledgement goes to AckCallback, which passes nothing on to the view.
        val action = HomeworkRepository.getInstance().markExtraMessageRead(homeworkId).subscribe(AckCallback())
        addRequests(action)
    }

    fun loadResultCount(homeworkId: String) {
        // An empty id returns before any request is built, so neither showResultCount nor
        // onRefreshFailure is called.
        if (StringUtils.isEmpty(homeworkId)) return
        val request = HomeworkResultCountRequest()
        request.homeworkId = homeworkId
        request.modes = statusModes
        val action = HomeworkRepository.getInstance().fetchHomeworkResultCount(request)
            .subscribe(object : ValueListener.ValueListenerBase<HomeworkResultCountResponse>() {
                override fun onValue(value: HomeworkResultCountResponse?) {
                    handleResultCount(value as HomeworkResultCountResponse)
                }
                private fun handleResultCount(value: HomeworkResultCountResponse) {
                    view?.showResultCount(value)
                }
                override fun onError(e: Throwable?) {
                    super.onError(e)
                    view?.onRefreshFailure()
                }
            })
        addRequests(action)
    }

    /**
     * Handle openResult callback
     * @param fragment (Fragment)
     * @param message (Message)
     */
    private class OpenResultCallback(private val fragment: Fragment, private val message: Message) : ValueListener.ValueListenerBase<HomeworkResult>() {

        /**
         * Launches PartakeHomeworkActivity with the fetched result.
         */
        override fun onValue(value: HomeworkResult?) {
            this.handleResult(value as HomeworkResult)
        }
        private fun handleResult(value: HomeworkResult) {
            PartakeHomeworkActivity.launch(fragment, message, value)
        }

        /**
         * A failed lookup still opens the activity, just without a result. Either way, the tap
         * ends in PartakeHomeworkActivity.
         */
        override fun onError(e: Throwable?) {
            PartakeHomeworkActivity.launch(fragment, message)
        }
    }

    private class AckCallback : ValueListener.ValueListenerBase<BooleanResponse>() {

        override fun onValue(value: BooleanResponse?) {
            this.handleAck(value as BooleanResponse)
        }

        private fun handleAck(response: BooleanResponse) {}
    }
}

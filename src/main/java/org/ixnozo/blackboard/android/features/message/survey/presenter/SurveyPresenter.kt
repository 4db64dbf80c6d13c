/*
 * Presenter for composing and publishing a survey message, built on SendMessagePresenter. It keeps
 * an in-memory list of questions that is filled from a forwarded message, a draft message, the
 * stored survey draft, or saveQuestion, and every change is pushed to surveyView. canSend checks
 * content, questions, timing and network and shows a toast on the first failure. sendToReceivers
 * packs the view text, the questions, the anonymous and open flags and the inherited cursor,
 * offset and isReady into a CreateSurveyRequest. That request is wrapped in a
 * PublishSurveyMessageRequest and published through MessageFacade, and a successful publish clears
 * the stored draft.
 */
package org.ixnozo.blackboard.android.features.message.survey.presenter

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.os.MessageQueue
import androidx.fragment.app.Fragment
import com.ixravel.commons.StringUtils
import com.ixravel.commons.Task
import com.ixravel.core.network.WithProgress
import com.ixravel.core.observable.Action
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.facade.MessageFacade
import com.ixravel.logic.http.request.CreateSurveyRequest
import com.ixravel.logic.http.request.message.PublishSurveyMessageRequest
import com.ixravel.logic.http.response.PublishMessageResponseV2
import com.ixravel.logic.model.Message
import com.ixravel.logic.model.MessageReceiver
import com.ixravel.logic.model.survey.Question
import java.util.Collections
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.observer.ProgressDialogCallback
import org.ixnozo.blackboard.android.features.MainApplication
import org.ixnozo.blackboard.android.features.message.common.mvp.presenter.SendMessagePresenter
import org.ixnozo.blackboard.android.features.message.common.mvp.a.SurveyView
import org.ixnozo.blackboard.android.features.message.survey.convert.QuestionConverter
import org.ixnozo.blackboard.android.features.message.survey.convert.SurveyDraftStore
import org.ixnozo.blackboard.android.model.draft.SurveyDraftBean
import org.ixnozo.blackboard.android.utils.DateUtils
import org.ixnozo.blackboard.android.utils.NetworkUtils

class SurveyPresenter(
        fromType: Int,
        message: Message?,
        maxImages: Int,
        classroomId: String?,
        val surveyView: SurveyView,
        content: String?) : SendMessagePresenter(fromType, message, maxImages, classroomId, surveyView, content) {

    private var questions: MutableList<Question> = ArrayList()

    /**
     * Read once at construction, so hasDraft reports this snapshot even after loadDraft clears the
     * store.
     */
    private var draft: SurveyDraftBean? = SurveyDraftStore.loadDraft()

    private var anonymous = false

    private var open = false

    fun setOpen(value: Boolean) {
        open = value
    }

    fun setAnonymous(value: Boolean) {
        anonymous = value
    }

    fun saveQuestion(question: Question) {
        // The loop does not break, so if ids repeat, the last matching index wins.
        var index = -1
        for ((i, q) in questions.withIndex()) {
            if (q.id == question.id) {
                index = i
            }
        }
        // A new question takes the current size as its id, so with questions 0, 1 and 2 present
        // the next one becomes id 3. An existing id is replaced in place, which keeps its position
        // in the list.
        if (index == -1) {
            question.id = questions.size
            questions.add(question)
            surveyView.showSurveyQuestions(questions, true)
        } else {
            questions.removeAt(index)
            questions.add(index, question)
            surveyView.showSurveyQuestions(questions, true)
        }

    }

    override fun isSendable(): Boolean {
        // Sending is possible when the parent allows it or when at least one question exists.
        return super.isSendable() || questions.isNotEmpty()
    }

    override fun startNewMessage() {
        messageView.setMessageTitle("")
        messageView.setMessageSubTitle("")
        messageView.setMessageEndTime(cursor)
    }

    override fun applyForwardMessage(message: Message) {
        // cursor holds the survey end time, or 0 when the forwarded message has no survey.
        cursor = if (message.surveyV2 != null) message.surveyV2.expiredTime else 0
        messageView.setMessageTitle(message.messageTitle)
        messageView.setMessageSubTitle(message.surveyV2?.subTitle ?: "")
        messageView.setMessageEndTime(cursor)
        if (message.surveyV2?.replyList != null && message.surveyV2?.replyList != null
                && message.surveyV2.replyList.isNotEmpty()) {
            questions.clear()
            questions.addAll(QuestionConverter.INSTANCE.toQuestions(message.surveyV2.replyList))
            surveyView.showSurveyQuestions(questions, true)
        } else {
            // Reached when the forwarded survey has no replies. An empty or null survey id makes
            // the call do nothing.
            md5OfUrl(message.surveyV2?.id ?: "")

        }

        // The idle handler returns false, so it runs once, when the looper is next idle, and is
        // then removed.
        Looper.myQueue().addIdleHandler(MessageQueue.IdleHandler {
            if (message.isRepeat) {
                surveyView.setSurveyEnabled(message.isEverydayRepeat)
            }
            false
        })

    }

    override fun applyDraftMessage(message: Message) {
        // Unlike forwarding, any non-null reply list replaces the questions, even an empty one.
        cursor = if (message.surveyV2 != null) message.surveyV2.expiredTime else 0

        messageView.setMessageTitle(message.messageTitle)
        messageView.setMessageSubTitle(message.surveyV2?.subTitle ?: "")
        messageView.setMessageEndTime(cursor)

        if (message.surveyV2?.replyList != null) {
            questions.clear()
            questions.addAll(QuestionConverter.INSTANCE.toQuestions(message.surveyV2.replyList))
            surveyView.showSurveyQuestions(questions, true)
        }

        if (message.isRepeat) {
            surveyView.setSurveyEnabled(message.isEverydayRepeat)
        }
    }

    override fun loadDraft() {
        messageView.setMessageEndTime(cursor)
        messageView.setMessageTitle(draft?.surveyContent ?: "")
        messageView.setMessageSubTitle(draft?.surveySubTitle ?: "")
        questions.clear()
        // With no stored draft, the question list is left empty.
        questions.addAll(draft?.optionItems ?: ArrayList())
        surveyView.showSurveyQuestions(questions, true)

        // The stored draft is cleared once it has been applied, but the draft field keeps its
        // value.
        SurveyDraftStore.clearDraft(true)
    }

    override fun saveDraft() {
        // Copying into a new list keeps later edits to questions from changing the saved list. The
        // Question objects themselves are still shared.
        val tmpQuestions = ArrayList<Question>()
        tmpQuestions.addAll(questions)
        SurveyDraftStore.saveDraft(SurveyDraftBean(
                messageView.subTitleText,
                messageView.titleText, tmpQuestions, "", "",
                false, surveyView.isSurveySubmitted, surveyView.isSurveyAnswerable), true)
    }

    override fun setOffsetAndReady(ms: Long, ready: Boolean) {
        super.setOffsetAndReady(ms, ready)
        // Refreshes the end time after the parent has updated its state, passing the new ready
        // flag.
        messageView.setMessageEndTime(cursor, ready)
    }

    override fun hasDraft(): Boolean {
        return draft != null
    }

    override fun sendToReceivers(receivers: List<MessageReceiver>) {
        val subTitleText = messageView.subTitleText
        val titleText = messageView.titleText


        val createSurveyRequest = CreateSurveyRequest()
        createSurveyRequest.from = fromType.value

        createSurveyRequest.title = subTitleText
        createSurveyRequest.subTitle = titleText
        createSurveyRequest.questionList = if (questions.isNotEmpty()) questions else Collections.emptyList()
        createSurveyRequest.templateId = content

        createSurveyRequest.setFileUpload(isInited())

        createSurveyRequest.isAnonymous = anonymous
        createSurveyRequest.isOpen = open
        createSurveyRequest.isDaily = isReady
        // For a daily survey with an end time, the expiry is moved to
        // DateUtils.startOfNextDay(cursor). Otherwise cursor is sent unchanged, including 0.
        createSurveyRequest.expireTime = if (cursor > 0 && isReady) DateUtils.startOfNextDay(cursor) else cursor

        // A duration is sent only for a selected index above 0.
        if (getSelectedIndex() > 0) {
            createSurveyRequest.dailySurveyDuration = getSelectedIndex()
        }

        val request = PublishSurveyMessageRequest()
        request.receivers = receivers
        request.deliveryTime = offset
        request.survey = createSurveyRequest

        sendRequest(request)

    }

    override fun canSend(): Boolean {
        // The checks run in order, and only the first failing one shows its toast.
        if (StringUtils.isEmpty(messageView.subTitleText)) {
            val string = MainApplication.getAppInstance().getString(R.string.send_survey_empty_content_waring)
            messageView.showToast(string)
            return false
        }

        if (questions.isEmpty()) {
            val string = MainApplication.getAppInstance().getString(R.string.add_survey_option)
            messageView.showToast(string)
            return false
        }

        // Applies only when both times are set. With cursor 1000 and offset 1000 the send is
        // rejected, because the end time must be strictly after delivery.
        if (cursor > 0 && offset > 0 && cursor <= offset) {
            val string = MainApplication.getAppInstance().getString(R.string.timing_error)
            messageView.showToast(string)
            return false
        }

        if (!NetworkUtils.isNetworkAvailable()) {
            val string = MainApplication.getAppInstance().getString(R.string.network_unavailable)
            messageView.showToast(string)
            return false
        }

        return true
    }

    private fun sendRequest(request: PublishSurveyMessageRequest) {
        val observable = MessageFacade.getInstance().publishSurveyV2(request)
        val action = observable.subscribe(object : ValueListener.ValueListenerBase<WithProgress<PublishMessageResponseV2>>() {
            override fun onValue(value: WithProgress<PublishMessageResponseV2>) {
                // Results are dropped when the view is gone or the response carries no data.
                if (getView().isPresent && value.data != null) {
                    onPublished(value.data!!)
                }
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                if (getView().isPresent) {
                    getView().get().showMessages(false, null)
                }
            }
        })

        val v = messageView
        // A progress dialog is attached only when messageView is an Activity or a Fragment that
        // has a context. The dialog's callback runs the subscription action.
        val context = if (v is Activity) v as Context else if (v is Fragment) v.context else null
        if (context != null) {
            observable.addObserver(ProgressDialogCallback(context, true,
                    CallbackRunner(action)))
        }
        addRequests()
    }

    private fun md5OfUrl(id: String) {
        if (id.isEmpty()) {
            return
        }
        val v = messageView
        v.hideLoading()
        addRequests()
    }

    private fun onPublished(v: PublishMessageResponseV2) {
        SurveyDraftStore.clearDraft(true)

        messageView.showMessages(true, v.messages)
        // The first returned message is passed on, or null when the list is null or empty.
        val message = if ((v.messages?.size ?: 0) > 0) v.messages[0] else null
        onSendSuccess(message)
    }

    /**
     * Adapts an Action to a Task. A null action makes execute do nothing.
     */
    private class CallbackRunner(private val action: Action?) : Task {

        override fun execute() {
            action?.run()
        }

    }

}

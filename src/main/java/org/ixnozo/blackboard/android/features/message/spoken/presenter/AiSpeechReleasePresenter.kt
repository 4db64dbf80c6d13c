/*
 * Publishes an AI speech homework to chosen receivers. The end time, held in cursor, defaults to
 * the end of today, and a forwarded message can replace it. At send time the presenter builds a
 * Homework with its section list, an AISpeech sub type and a publish request. It records a
 * tracking event, subscribes to the publish call and shows a progress dialog when a host context
 * exists. On success it posts two RxBus events with xpId before updating the view. Drafts are
 * turned off: hasDraft returns false, and loading or saving does nothing.
 */
package org.ixnozo.blackboard.android.features.message.spoken.presenter

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment
import com.common.module.region.DensityUtils
import com.common.module.rx.RxBusUtils
import com.ixravel.commons.SafeJson
import com.ixravel.commons.Task
import com.ixravel.core.network.MessageContentUploader
import com.ixravel.core.network.MessageContentable
import com.ixravel.core.network.WithProgress
import com.ixravel.core.observable.Action
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.facade.MessageFacade
import com.ixravel.logic.http.request.message.PublishHomeworkMessageRequest
import com.ixravel.logic.http.response.PublishMessageResponse
import com.ixravel.logic.model.AISpeech
import com.ixravel.logic.model.Homework
import com.ixravel.logic.model.Message
import com.ixravel.logic.model.MessageReceiver
import com.ixravel.logic.statistics.StatisticTracker
import com.ixravel.logic.statistics.module.temporary.AiSpeechReleaseTempData
import com.ixravel.logic.statistics.module.temporary.TempObject
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.MainApplication
import org.ixnozo.blackboard.android.features.message.common.mvp.a.MessageDetailView
import org.ixnozo.blackboard.android.features.message.common.mvp.presenter.SendMessagePresenter
import org.ixnozo.blackboard.android.observer.ProgressDialogCallback
import org.ixnozo.blackboard.android.utils.DateUtils
import org.ixnozo.blackboard.android.utils.NetworkUtils

class AiSpeechReleasePresenter(private val hanlinId: String,
                               private val subject: String,
                               private val readType: String,
                               private val aiSpeechView: MessageDetailView,
                               private val xpId: String,
                               extra: String?,
                               private val grade: String,
                               private val bookVersion: String,
                               private val sectionListJson: String)
    : SendMessagePresenter(9, null, 1, extra,
        aiSpeechView, "") {

    private var messageTitle: String? = null
    private var content5: String? = null
    /**
     * Set through setOpen and copied into homework.isOpen when sending.
     */
    private var open: Boolean = false
    private var tempId = -1


    /**
     * cursor is the homework end time. canSend also compares it with the delivery offset.
     */
    init {
        cursor = DateUtils.endOfToday()
    }

    override fun startNewMessage() {
        aiSpeechView.setMessageEndTime(cursor)
    }

    /**
     * If the forwarded message has no homeworkView, cursor keeps its earlier value, such as the
     * end of today.
     */
    override fun applyForwardMessage(message: Message) {
        messageTitle = message.messageTitle
        val homeworkView = message.homeworkView
        homeworkView?.let { cursor = it.endTime }
        messageView.setMessageEndTime(cursor)
    }

    override fun applyDraftMessage(message: Message) {

    }



    override fun sendToReceivers(receivers: List<MessageReceiver>) {

        val homework = Homework()

        (messageView as MessageDetailView).run {

            homework.homeworkType = Homework.Type.AISPEECH
            homework.title = messageView.subTitleText
            homework.isNeedJoin = true
            homework.endTime = cursor
            homework.isOpen = open
            homework.subject = subject
            homework.content = content5
            homework.from = fromType.value
        }

        val aispeech = AISpeech()
        aispeech.setSubType(AISpeech.AISpeechType.from(readType))

        val hanLinAcademy = Homework.HanlinAcademyView()
        hanLinAcademy.textId = hanlinId
        hanLinAcademy.bookVersion = bookVersion
        hanLinAcademy.grade = grade
        hanLinAcademy.sections = ArrayList()

        // Only sectionId is read from each array element, and a missing key gives an empty string.
        // Example: [{"sectionId":"a"},{"sectionId":"b"}] yields two sections, "a" then "b".
        val sectionList = SafeJson.parseArray(sectionListJson)

        val length = sectionList.length()
        for (i in 0 until length) {
            val item = SafeJson.optJsonObject(sectionList, i)
            val section = Homework.HanlinSection()
            section.sectionId = SafeJson.optStringOrEmpty(item, "sectionId")
            hanLinAcademy.sections.add(section)
        }
        homework.hanlinAcademy = hanLinAcademy



        val request = PublishHomeworkMessageRequest()
        // offset is the delivery time held by the superclass; canSend checks it against cursor.
        request.deliveryTime = offset
        request.receivers = receivers
        request.homework = homework

        request.setSpokenHomework()

        request.aispeech = aispeech

        // 埋点
        val extra: TempObject = AiSpeechReleaseTempData(tempId.toString(), hanlinId)
        val exposureId = DensityUtils.getString(R.string.publish_setting_release_20119_6)
        StatisticTracker.track(null, exposureId, extra)

        uploadAndPublish(request)

    }

    /**
     * first() throws if the request has no uploadable content. hasFilesToUpload decides whether
     * the progress dialog treats publishing as time-consuming.
     */
    private fun uploadAndPublish(request: PublishHomeworkMessageRequest) {
        val content = request.uploadableContent.first() as MessageContentable
        val useTimeConsumeTask = MessageContentUploader.hasFilesToUpload(content)
        val observable = MessageFacade.getInstance().publishHomework(request)
        val subscription = observable.subscribe(object : ValueListener.ValueListenerBase<WithProgress<PublishMessageResponse>>(){
            override fun onValue(withProgress: WithProgress<PublishMessageResponse>) {
                // Results reach the view only while it is still present, so a closed screen
                // ignores late responses.
                if (getView2().isPresent) {
                    withProgress.data?.let {
                        RxBusUtils.postEvent("notice_xp_bury", xpId)
                        RxBusUtils.postEvent("notice_xp_close", xpId)
                        handlePublishResponse(it)
                    }
                }
            }

            override fun onError(error: Throwable) {
                if (getView2().isPresent) {
                    // A failure calls showMessages with false and no message list.
                    getView2().get().showMessages(false, null)
                }
            }
        })

        // The dialog needs a Context: an Activity is used itself, and a Fragment gives its
        // context. Any other view, or a detached Fragment with a null context, gets no progress
        // dialog.
        val any: Any? = messageView
        val hostingActivity: Context? =
                if (any is Activity) {
                    any
                } else if (any is Fragment) {
                    (any as Fragment).context
                } else {
                    null
                }

        if (hostingActivity != null) {
            // The dialog receives the subscription wrapped in RunTaskCallback, so executing that
            // Task runs the subscription action.
            observable.addObserver(ProgressDialogCallback(hostingActivity, useTimeConsumeTask,
                    RunTaskCallback(subscription)))
        }

        addRequests()
    }

    /**
     * Adapts an Action to Task; a null action makes execute do nothing.
     */
    private class RunTaskCallback(private val action: Action?) : Task {
        override fun execute() {
            if (action != null) {
                action.run()
            }
        }
    }

    private fun handlePublishResponse(response: PublishMessageResponse) {
        messageView.showMessages(true, response.messageViews)
        val sentMessageView =
                if (response.messageViews?.size ?: 0 > 0)
                    response.messageViews[0]
                else
                    null
        onSendSuccess(sentMessageView)
    }

    override fun canSend(): Boolean {
        // The timing check runs only when both values are positive. Example: offset 1000 with
        // cursor 1000 is rejected, because the end must come strictly after delivery.
        if (cursor > 0 && offset > 0 && cursor <= offset) {
            messageView.showToast(MainApplication.getAppInstance().getString(R.string.timing_error))
            return false
        }

        if (!NetworkUtils.isNetworkAvailable()) {
            val message = MainApplication.getAppInstance().getString(R.string.network_unavailable)
            messageView.showToast(message)
            return false
        }

        return true
    }

    fun setOpen(open: Boolean) {
        this.open = open
    }

    /**
     * Only re-runs addRequests, the same call made after each publish.
     */
    fun removeMissingFiles() {
        addRequests()
    }

    override fun hasDraft(): Boolean {
        return false
    }

    override fun loadDraft() {

    }

    override fun saveDraft() {

    }
}

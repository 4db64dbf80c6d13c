/*
 * Runs the screen for publishing a live session message on top of SendMessagePresenter. It keeps
 * the subject, the sender name and the start time, takes the end time from the parent, and redraws
 * the schedule item through liveView whenever these change. The screen is filled from a new
 * message, a forwarded message or the stored draft, and saveDraft writes the current contents back
 * under the "live" key. To send, canSend checks the inputs, sendToReceivers builds a Live object,
 * and sendRequest publishes it with a progress dialog when a context is available, then reports
 * through onPublished or the error branch.
 */
package org.ixnozo.blackboard.android.features.message.live.publish

import android.app.Activity
import androidx.fragment.app.Fragment
import com.ixravel.commons.StringUtils
import com.ixravel.commons.Task
import com.ixravel.core.network.MessageContentUploader
import com.ixravel.core.network.MessageContentable
import com.ixravel.core.network.WithProgress
import com.ixravel.core.observable.Action
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.facade.MessageFacade
import com.ixravel.logic.facade.ClassroomUserFacade
import com.ixravel.logic.http.request.message.PublishLiveMessageRequest
import com.ixravel.logic.http.response.PublishMessageResponse
import com.ixravel.logic.model.Extras
import com.ixravel.logic.model.Extras.ExtrasLink
import com.ixravel.logic.model.Live
import com.ixravel.logic.model.Message
import com.ixravel.logic.model.MessageReceiver
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.MainApplication
import org.ixnozo.blackboard.android.features.message.common.mvp.a.MessageView
import org.ixnozo.blackboard.android.features.message.common.mvp.a.ScheduleView
import org.ixnozo.blackboard.android.features.message.common.mvp.presenter.SendMessagePresenter
import org.ixnozo.blackboard.android.model.draft.LiveDraft
import org.ixnozo.blackboard.android.model.draft.MsgDraft
import org.ixnozo.blackboard.android.observer.ProgressDialogCallback
import org.ixnozo.blackboard.android.utils.FaceUtils
import org.ixnozo.blackboard.android.utils.JsonUtils
import org.ixnozo.blackboard.android.utils.NetworkUtils

class LivePublishPresenter(
        fromType:Int,
        message : Message?,
        maxImages : Int,
        classId: String?,
        private val liveView : ScheduleView,
        extra: String?
) : SendMessagePresenter(fromType,message, maxImages, classId, liveView, extra) {

    /**
     * Start of the session, where 0 means no time was chosen, which canSend rejects.
     */
    private var startTime : Long = 0
    /**
     * Snapshot taken once at construction; hasDraft and loadDraft read this copy, not whatever is
     * stored later.
     */
    private var draft : MsgDraft? = LiveDraft.get()
    private var subject = ""
    private var senderName = ""

    /**
     * Stores the given string as the subject and redraws the schedule item with the current name
     * and times.
     */
    fun md5OfUrl(s : String) {
        subject = s
        liveView.showScheduleItem(
                senderName, subject, startTime, endTime
        )
    }

    fun removeMissingFiles() : String {
        return subject
    }

    /**
     * Stores both ends and redraws the item; their order is not checked here, because canSend does
     * that.
     */
    fun setTimeRange(startTime: Long, endTime: Long) {
        this.startTime = startTime
        this.endTime = endTime
        liveView.showScheduleItem(
                senderName, subject, startTime, endTime
        )
    }

    /**
     * Subject and sender name are read before handing over to the parent start, so both fields are
     * already set when it runs.
     */
    override fun start() {
        subject = ClassroomUserFacade.getInstance().teacherSubject
        senderName = Myself.get().realname
        super.start()
    }

    override fun startNewMessage() {
        messageView.setMessageTitle("")
        messageView.setMessageContent(
                "",
                MainApplication.getAppInstance().getString(R.string.live_release_content_hint))
        liveView.showScheduleItem(
                senderName, subject, startTime, endTime
        )
    }

    /**
     * Copies title, content and the parent's attachments, then takes the schedule from the
     * message's live data.
     */
    override fun applyForwardMessage(message: Message) {
        messageView.setMessageTitle(message.messageTitle ?: "")
        messageView.setMessageContent(
                FaceUtils.toSpanned(message.messageContent),
                MainApplication.getAppInstance().getString(R.string.live_release_content_hint)
        )
        super.fillFromMessage(message)
        val live = message.live
        senderName = Myself.get().realname
        // A forward without live data leaves the subject empty and both times at 0, so canSend
        // refuses until they are chosen again.
        subject = live?.subject ?: ""
        startTime = live?.startTime ?: 0
        endTime = live?.endTime ?: 0
        liveView.showScheduleItem(
                senderName, subject, startTime, endTime
        )
    }

    override fun hasDraft(): Boolean
        = draft != null

    override fun loadDraft() {
        messageView.setMessageTitle(draft?.title ?: "")
        messageView.setMessageContent(
                FaceUtils.toSpanned(draft?.content),
                MainApplication.getAppInstance().getString(R.string.live_release_content_hint)
        )
        liveView.showScheduleItem(
                senderName, subject, startTime, endTime
        )
        // The draft holds at most one audio and one video, so these are wrapped in single-item
        // lists for the parent's setters.
        draft?.images?.also { addImages(it) }
        draft?.audio?.also { addVoices(listOf(it)) }
        draft?.attachmentList?.also { addAttachments(it.toMutableList()) }
        if (draft?.extras?.hasLinks() == true) {
            val links = arrayListOf<ExtrasLink>().apply {
                // The !! depends on the hasLinks check just above returning true.
                addAll(draft?.extras?.links!!)
            }
            addLinkList(links)
        }
        draft?.video?.also { setVideos(listOf(it)) }
        updateViews()
        // The stored draft is cleared after restoring, but the draft field still holds the
        // snapshot, so hasDraft keeps returning true.
        LiveDraft.clear(true)
    }

    override fun saveDraft() {
        MsgDraft().also { draft ->
            draft.title = messageView.subTitleText
            draft.content = messageView.contentText
            draft.images = images
            draft.attachmentList = attachments
            // Only the first voice and the first video are kept, matching the single audio and
            // video fields of MsgDraft.
            draft.audio = if (voices.isNotEmpty()) voices[0] else null
            // Only links go into the draft's extras; extraLinks are not saved.
            draft.extras = if (links.isNotEmpty()) {
                Extras().also { it.links = links }
            } else null
            draft.video = if (videos.isNotEmpty()) videos[0] else null
            val json = JsonUtils.toJson2(draft)
            MsgDraft.save("live", json, true)
        }
    }

    override fun applyDraftMessage(message: Message) {
    }

    /**
     * Copies the view's text and the attached media into a Live object for the given receivers and
     * publishes it.
     */
    override fun sendToReceivers(receivers: List<MessageReceiver>) {
        val title = messageView.subTitleText
        val content = messageView.contentText

        // send
        val live = Live()
        live.from = fromType.value
        live.title = title
        live.content = content
        live.messageReceiver = receivers
        // Empty collections are sent as null rather than as empty lists.
        live.audio = if (voices.isNotEmpty()) voices[0] else null
        live.images = if (images.isNotEmpty()) images else null
        live.video = if (videos.isNotEmpty()) videos[0] else null
        live.attachments = if (attachments.isNotEmpty()) attachments else null
        // Extras are attached only when either links or extraLinks has at least one entry.
        live.extras = if (links.isNotEmpty() || extraLinks.isNotEmpty()) {
            Extras().also { extras ->
                val links = arrayListOf<ExtrasLink>().apply {
                    addAll(links)
                    addAll(extraLinks)
                }
                extras.links  = links
            }
        } else null
        live.startTime = this.startTime
        live.endTime = this.endTime
        live.teacherId = Myself.get().userId
        live.status = 0
        live.subject = subject
        live.isFileUpload = false

        val request = PublishLiveMessageRequest()
        request.live = live
        sendRequest(request)
    }

    private fun sendRequest(request : PublishLiveMessageRequest) {
        // Only the first uploadable item is checked, and it must be a MessageContentable or the
        // cast throws; the result chooses the progress dialog's upload mode.
        val contentable = request.uploadableContent.iterator().next() as MessageContentable
        val hasFilesToUpload = MessageContentUploader.hasFilesToUpload(contentable)

        val observable = MessageFacade.getInstance().publishLive(request)

        val action = observable.subscribe(object : ValueListener.ValueListenerBase<WithProgress<PublishMessageResponse>>() {
            override fun onValue(value: WithProgress<PublishMessageResponse>) {
                val message = this@LivePublishPresenter.getView()
                val response = value.data
                // Values whose data is null, or that arrive after the view is gone, are ignored.
                if (message.isPresent && response != null) {
                    onPublished(response)
                }
            }

            // On failure the view is told the publish did not succeed, with no message views.
            override fun onError(e: Throwable) {
                super.onError(e)
                val message = this@LivePublishPresenter.getView()
                if (message.isPresent) {
                    (message.get() as MessageView).showMessages(
                        false, null
                    )
                }
            }
        })

        val messageView = messageView
        // A progress dialog needs a context, so it is shown only when the view is an Activity or a
        // Fragment.
        val context = when(messageView) {
            is Activity -> messageView
            is Fragment -> messageView.context
            else -> null
        }

        if (context != null) observable.addObserver(
            ProgressDialogCallback(
                context, hasFilesToUpload, PublishCallback(action)
            )
        )
        addRequests()
    }

    /**
     * On success the stored draft is cleared, the returned message views are shown, and the first
     * one is passed on.
     */
    private fun onPublished(response: PublishMessageResponse) {
        LiveDraft.clear(true)
        messageView.showMessages(
            true, response.getMessageViews()
        )
        // For an empty or null list, takeIf or the safe call yields null, so onSendSuccess
        // receives null.
        val message = response.getMessageViews()?.takeIf { it.size > 0 }?.get(0)
        onSendSuccess(message)
    }

    /**
     * Wraps the subscription action as a Task, so the progress dialog can run it.
     */
    private class PublishCallback(private val action: Action?) : Task {
        override fun execute() {
            action?.run()
        }
    }

    /**
     * Checks run in a fixed order, and the first failure shows a toast and returns false.
     */
    override fun canSend(): Boolean {
        val title = messageView.subTitleText

        var nums = 0
        // Members and teachers of every receiver are summed; for example, 1500 members and 500
        // teachers give 2000, which is over the 1999 limit.
        receivers.forEach {
            nums += it.members.size
            nums += it.teachers.size
        }
        if (nums > 1999) {
            MainApplication.getAppInstance().getString(R.string.live_max_people_hint).also { messageView.showToast(it) }
            return false
        }

        if (StringUtils.isEmpty(title)) {
            MainApplication.getAppInstance().getString(
                R.string.live_send_title_tips
            ).also { messageView.showToast(it) }
            return false
        }

        if (StringUtils.isEmpty(subject)) {
            MainApplication.getAppInstance().getString(
                R.string.live_select_subject_tips,
            ).also { messageView.showToast(it) }
            return false
        }

        // For example, a start of 1000 with an end of 0 fails here, and a start and end both of
        // 1000 fail the next check.
        if (startTime <= 0 || endTime <= 0) {
            // 没有选择时间
            MainApplication.getAppInstance().getString(
                R.string.timing_error
            ).also { messageView.showToast(it) }
            return false
        }

        if (endTime <= startTime) {
            // 结束时间必须大于开始时间
            MainApplication.getAppInstance().getString(
                R.string.timing_error
            ).also { messageView.showToast(it) }
            return false
        }

        // Network availability is checked last, so every input problem is reported before a
        // connection problem.
        if (!NetworkUtils.isNetworkAvailable()) {
            MainApplication.getAppInstance().getString(
                R.string.network_unavailable
            ).also { messageView.showToast(it) }
            return false
        }
        return true
    }
}

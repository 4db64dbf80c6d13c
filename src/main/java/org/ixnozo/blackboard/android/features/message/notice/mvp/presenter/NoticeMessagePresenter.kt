/*
 * Runs the notice-composing screen on top of SendMessagePresenter. It fills the title and content
 * from a new message, a forwarded message, a draft message or the stored notice draft. It saves
 * the current composition as a draft and checks that it can be sent. It then builds a Notice from
 * the text plus the images, voices, videos, attachments and links the base class holds, publishes
 * it through MessageFacade, and reports the result to the view. When the view is an Activity or a
 * Fragment, a progress dialog follows the publish and can cancel it.
 */
package org.ixnozo.blackboard.android.features.message.notice.mvp.presenter

import android.app.Activity
import android.content.Context

import androidx.fragment.app.Fragment

import com.google.common.base.Optional
import com.ixravel.commons.StringUtils
import com.ixravel.commons.Task
import com.ixravel.core.observable.Action
import com.ixravel.core.observable.ValueListener
import com.ixravel.core.network.MessageContentUploader
import com.ixravel.core.network.MessageContentable
import com.ixravel.core.network.WithProgress
import com.ixravel.logic.facade.MessageFacade
import com.ixravel.logic.http.request.message.PublishNoticeMessageRequest
import com.ixravel.logic.http.response.PublishMessageResponse
import com.ixravel.logic.model.Extras
import com.ixravel.logic.model.Extras.ExtrasLink
import com.ixravel.logic.model.Message
import com.ixravel.logic.model.MessageReceiver
import com.ixravel.logic.model.notice.Notice

import java.util.ArrayList
import java.util.Date

import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.MainApplication
import org.ixnozo.blackboard.android.features.message.common.mvp.a.EmptyMessageView
import org.ixnozo.blackboard.android.features.message.common.mvp.a.MessageView
import org.ixnozo.blackboard.android.features.message.common.mvp.presenter.SendMessagePresenter
import org.ixnozo.blackboard.android.model.draft.MsgDraft
import org.ixnozo.blackboard.android.model.draft.NoticeDraft
import org.ixnozo.blackboard.android.observer.ProgressDialogCallback
import org.ixnozo.blackboard.android.utils.DateUtils
import org.ixnozo.blackboard.android.utils.FaceUtils
import org.ixnozo.blackboard.android.utils.JsonUtils
import org.ixnozo.blackboard.android.utils.NetworkUtils

/**
 * The view is cast to MessageView while the base constructor is called, so a view that isn't a
 * MessageView fails with a ClassCastException at construction.
 */
open class NoticeMessagePresenter(type: Int, message: Message?, index: Int, classId: String?, view: EmptyMessageView, extra: String?) : SendMessagePresenter(type, message, index, classId, view as MessageView, extra) {

    private var editable = false

    /**
     * Read once when the presenter is built; loadDraft later clears the stored draft but leaves
     * this field set, so hasDraft keeps its first answer.
     */
    private var draft: MsgDraft? = NoticeDraft.get() as MsgDraft?

    fun setEditable(editable: Boolean) {
        this.editable = editable
    }

    override fun hasDraft(): Boolean {
        return draft != null
    }

    override fun startNewMessage() {
        // Default title: the current date, formatted as "MM月dd日" (for example 03月05日), inserted
        // into the notice_title string.
        val title = MainApplication.getAppInstance().getString(R.string.notice_title, DateUtils.formatDate(
            Date(
                System.currentTimeMillis()
            ), "MM月dd日"))
        view.setMessageTitle(title)
        view.setMessageContent("")
    }

    override fun applyForwardMessage(message: Message) {
        var title: String? = null
        // A forwarded message keeps its own title when it has one; otherwise it gets the same
        // dated default title as a new message.
        title = if (StringUtils.isNotEmpty(message.messageTitle)) {
            message.messageTitle
        } else {
            MainApplication.getAppInstance().getString(R.string.notice_title, DateUtils.formatDate(
                Date(
                    System.currentTimeMillis()
                ), "MM月dd日"))
        }
        view.setMessageTitle(title)
        val content = FaceUtils.toSpanned(message.messageContent)
        view.setMessageContent(content)
        fillFromMessage(message)
    }

    override fun applyDraftMessage(message: Message) {
        val title = message.messageTitle
        // Unlike a forwarded message, a draft message with no title gets an empty title, not a
        // dated one.
        view.setMessageTitle(title ?: "")
        val content = FaceUtils.toSpanned(message.messageContent)
        view.setMessageContent(content)
        fillDraftFromMessage(message)
    }

    /**
     * Each kind of attachment is restored only when the draft holds it. The single audio and video
     * are wrapped in one-item lists, and the draft's links are copied into a new list. The stored
     * draft is then cleared so it isn't offered again.
     */
    override fun loadDraft() {
        view.setMessageTitle(draft?.title ?: "")
        val content = FaceUtils.toSpanned(draft?.content)
        view.setMessageContent(content)
        draft?.images?.let { addImages(it) }
        draft?.audio?.let { addVoices(listOf(it)) }
        draft?.attachmentList?.let { addAttachments(ArrayList(it)) }
        draft?.extras?.takeIf { it.hasLinks() }?.let{
            val links = ArrayList<ExtrasLink>()
            links.addAll(it.links)
            addLinkList(links)
        }
        draft?.video?.let { setVideos(listOf(it)) }
        NoticeDraft.clear(true)
    }

    /**
     * Only the first voice and the first video are kept, and extras is null when there are no
     * links. extraLinks are not saved, so they are lost on restore. The JSON is saved under the
     * "notice" key.
     */
    override fun saveDraft() {
        val draft = MsgDraft()
        draft.title = view.subTitleText
        draft.content = view.contentText
        draft.images = images
        draft.attachmentList = attachments
        draft.audio = voices.firstOrNull()
        draft.extras = if (links.isNotEmpty()) Extras().also { it.links = links } else null
        draft.video = videos.firstOrNull()
        val json: String = JsonUtils.toJson2(draft)
        MsgDraft.save("notice", json, true)
    }

    /**
     * The checks run in order and stop at the first failure: title, then content, then network. A
     * message with a title, empty text and one image passes the content check and goes on to the
     * network check.
     */
    override fun canSend(): Boolean {
        val title = view.subTitleText
        val content = view.contentText
        if (StringUtils.isEmpty(title)) {
            view.showToast(MainApplication.getAppInstance().getString(R.string.notice_send_title_tips))
            return false
        }
        if (StringUtils.isEmpty(content)
            && images.isEmpty()
            && videos.isEmpty()
            && links.isEmpty()
            && attachments.isEmpty()
            && voices.isEmpty()) {
            view.showToast(MainApplication.getAppInstance().getString(R.string.send_msg_empty_content_waring))
            return false
        }
        if (!NetworkUtils.isAvailable()) {
            view.showToast(MainApplication.getAppInstance().getString(R.string.network_unavailable))
            return false
        }
        return true
    }

    /**
     * Empty image and attachment lists are sent as null rather than as empty lists. Only the first
     * voice and video are sent. Links and extraLinks are merged in that order into one Extras,
     * which is null when both are empty.
     */
    override fun sendToReceivers(receivers: List<MessageReceiver>) {
        val title = view.subTitleText
        val content = view.contentText

        val notice = Notice()
        notice.from = fromType.value
        notice.setMessageReceiver(receivers)
        notice.setTitle(title)
        notice.setContent(content)
        notice.setAudio(voices.firstOrNull())
        notice.setImages(if (images.isNotEmpty()) images else null)
        notice.setVideo(videos.firstOrNull())
        notice.setAttachments(if (attachments.isNotEmpty()) attachments else null)
        var extras: Extras? = null
        if (links.isNotEmpty() || extraLinks.isNotEmpty()) {
            extras = Extras()
            val url = ArrayList<ExtrasLink>()
            url.addAll(links)
            url.addAll(extraLinks)
            extras.links = url
        }
        notice.setExtras(extras)
        notice.setTemplateId(templateId)
        notice.setFileUpload(isInited())
        val request = PublishNoticeMessageRequest()
        request.deliveryTime = offset
        request.setNotice(notice)
        sendRequest(request)
    }

    private fun sendRequest(request: PublishNoticeMessageRequest) {
        // Assumes the request has at least one uploadable content item, since first() throws on an
        // empty list; the check decides whether the progress dialog shows upload progress.
        val contentable: MessageContentable = request.uploadableContent.first() as MessageContentable
        val needToUploadFile = MessageContentUploader.hasFilesToUpload(contentable)
        val observable = MessageFacade.getInstance().publishNotice(request)
        val action = observable.subscribe(object : ValueListener.ValueListenerBase<WithProgress<PublishMessageResponse>>() {

            // On failure the view is told the send did not succeed (showMessages with false and
            // null), if the view is still attached.
            override fun onError(error: Throwable) {
                val view: Optional<MessageView?> = getView()
                if (view.isPresent) {
                    (view.get() as MessageView).showMessages(false, null)
                }
            }

            override fun onValue(value: WithProgress<PublishMessageResponse>) {
                val view: Optional<MessageView?> = getView()
                if (view.isPresent) {
                    val data = value.data
                    // A progress update without response data is ignored; only a value that
                    // carries data finishes the send.
                    if (data != null) {
                        handlePublishResponse(data)
                    }
                }
            }
        })

        // The progress dialog needs a Context, so one is taken from the view when it is an
        // Activity or Fragment; any other view gets no dialog.
        val context: Context? = when (view) {
            is Activity -> view as Context
            is Fragment -> (view as Fragment).context
            else -> null
        }
        if (context != null) {
            // The dialog is attached after subscribing so CancelAction can wrap the subscription's
            // action; cancelling from the dialog runs that action.
            observable.addObserver(ProgressDialogCallback(context, needToUploadFile, CancelAction(action)))
        }
        // Registers the subscription with the base presenter's request tracking.
        addRequests(action)
    }

    private fun handlePublishResponse(response: PublishMessageResponse) {
        // On success the stored notice draft is cleared, the returned message views are shown, and
        // the first of them (or null) goes to onSendSuccess.
        NoticeDraft.clear(true)
        view.showMessages(true, response.messageViews)
        onSendSuccess(response.messageViews?.firstOrNull())
    }

    /**
     * Adapts an optional Action to the Task the progress dialog expects; a null action makes
     * execute do nothing.
     */
    private class CancelAction(private val action: Action?) : Task {
        override fun execute() {
            if (action != null) {
                action.run()
            }
        }
    }
}

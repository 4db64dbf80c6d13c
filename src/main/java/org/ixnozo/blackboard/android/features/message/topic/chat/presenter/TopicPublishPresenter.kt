/*
 * Composes and publishes a topic message. The view's title, content and end-time fields are filled
 * from a blank state, a forwarded or draft Message, or the TopicDraft snapshot. canSend checks the
 * input before sendToReceivers builds a Topic inside a PublishTopicMessageRequest and subscribes
 * to the publish result. The media, link, cursor (end time) and offset (delivery time) state
 * inherited from SendMessagePresenter feeds both saveDraft and the request. The stored topic draft
 * is cleared once loadDraft has applied it, and again after a successful publish.
 */
package org.ixnozo.blackboard.android.features.message.topic.chat.presenter

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment
import com.ixravel.commons.StringUtils
import com.ixravel.commons.Task
import com.ixravel.core.network.MessageContentUploader
import com.ixravel.core.network.MessageContentable
import com.ixravel.core.network.WithProgress
import com.ixravel.core.observable.Action
import com.ixravel.core.observable.ValueListener.ValueListenerBase
import com.ixravel.logic.facade.MessageFacade
import com.ixravel.logic.http.request.message.PublishTopicMessageRequest
import com.ixravel.logic.http.response.PublishMessageResponse
import com.ixravel.logic.model.Extras
import com.ixravel.logic.model.Message
import com.ixravel.logic.model.MessageReceiver
import com.ixravel.logic.model.Topic
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.MainApplication
import org.ixnozo.blackboard.android.features.message.common.mvp.a.MessageView
import org.ixnozo.blackboard.android.features.message.common.mvp.a.NoticeView
import org.ixnozo.blackboard.android.features.message.common.mvp.presenter.SendMessagePresenter
import org.ixnozo.blackboard.android.model.draft.MsgDraft
import org.ixnozo.blackboard.android.model.draft.TopicDraft
import org.ixnozo.blackboard.android.observer.ProgressDialogCallback
import org.ixnozo.blackboard.android.utils.FaceUtils
import org.ixnozo.blackboard.android.utils.JsonUtils
import org.ixnozo.blackboard.android.utils.NetworkUtils

class TopicPublishPresenter(fromType: Int, from: Message?, tag: Int, templateType: String?, view: NoticeView, templateId: String?) :
    SendMessagePresenter(fromType, from, tag, templateType, view, templateId) {
    /**
     * Written into Topic.isOpen when sending; it stays true unless setOpen changes it first.
     */
    private var open = true
    /**
     * Read only once, when the presenter is created, so hasDraft and loadDraft see this snapshot
     * and not drafts saved later.
     */
    private var draft: MsgDraft? = TopicDraft.get() as MsgDraft?

    fun setOpen(open: Boolean) {
        this.open = open
    }

    override fun hasDraft(): Boolean {
        return draft != null
    }

    override fun startNewMessage() {
        this.messageView.setMessageTitle("")
        this.messageView.setMessageContent("")
        // Starting fresh keeps whatever end time cursor already holds.
        this.messageView.setMessageEndTime(cursor)
    }

    override fun applyDraftMessage(message: Message) {
        var title = message.messageTitle
        if (title == null) {
            title = ""
        }
        this.messageView.setMessageTitle(title)
        this.messageView.setMessageContent(FaceUtils.toSpanned(message.messageContent))

        fillDraftFromMessage(message)

        // A message without a topic gives an end time of 0, which canSend's ordering check skips
        // because it needs cursor > 0.
        cursor = (if (message.topic != null) message.topic.expireTime else 0).toLong()
        this.messageView.setMessageEndTime(cursor)
    }

    override fun applyForwardMessage(message: Message) {
        var title = message.messageTitle
        if (title == null) {
            title = ""
        }
        this.messageView.setMessageTitle(title)
        this.messageView.setMessageContent(FaceUtils.toSpanned(message.messageContent))

        fillFromMessage(message)

        // Same rule as for drafts: no topic means end time 0.
        cursor = (message.topic?.expireTime ?: 0).toLong()
        this.messageView.setMessageEndTime(cursor)
    }

    /**
     * Restores the snapshot taken at construction, adding each media kind only when the draft has
     * it; the single audio and video are wrapped in one-element lists.
     */
    override fun loadDraft() {
        this.messageView.setMessageTitle(this.draft?.title ?: "")
        this.messageView.setMessageContent(FaceUtils.toSpanned(this.draft?.content))
        // The draft holds no end time, so the current cursor is shown instead.
        this.messageView.setMessageEndTime(cursor)

        if (this.draft?.images != null)
            addImages(this.draft?.images!!)
        if (this.draft?.audio != null)
            addVoices(mutableListOf(this.draft?.audio!!))
        if (this.draft?.attachmentList != null)
            addAttachments(this.draft?.attachmentList!!.toMutableList())
        if (this.draft?.extras?.hasLinks() == true) {
            // Links are copied into a new list before being handed to addLinkList.
            val linkList = ArrayList<Extras.ExtrasLink>()
            linkList.addAll(draft?.extras?.links!!)
            addLinkList(linkList)
        }
        if (this.draft?.video != null)
            setVideos(mutableListOf(this.draft?.video!!))

        // Clears the stored draft, but the draft field keeps its snapshot, so hasDraft still
        // returns true afterwards.
        TopicDraft.clear(true)
        this.updateViews()
    }

    /**
     * Only the first voice and the first video are kept. Extras is null when there are no links.
     * Neither extraLinks nor the end time is written into the draft.
     */
    override fun saveDraft() {
        val draft = MsgDraft()
        draft.title = this.messageView.subTitleText
        draft.content = this.messageView.contentText
        draft.images = images
        draft.attachmentList = attachments
        draft.audio = voices.firstOrNull()

        val extras = if (links.isEmpty()) null else Extras().also {
            it.links = links
        }
        draft.extras = extras
        draft.video = videos.firstOrNull()

        val json = JsonUtils.toJson2(draft)
        // Stored under the "topic" key as JSON.
        MsgDraft.save("topic", json, true)
    }

    /**
     * Empty image and attachment lists become null through takeIf, and only the first voice and
     * video are sent.
     */
    override fun sendToReceivers(receivers: List<MessageReceiver>) {
        val title = this.messageView.subTitleText
        val content = this.messageView.contentText
        val topic = Topic().also {
            it.from = this.fromType.value
            it.messageReceiver = receivers
            it.title = title
            it.content = content
            it.audio = this.voices.firstOrNull()
            it.images = this.images.takeIf { it.isNotEmpty() }
            it.video = this.videos.firstOrNull()
            it.attachments = this.attachments.takeIf { it.isNotEmpty() }
            // Extras merges links and extraLinks; for example, 2 links and 1 extra link give one
            // Extras with 3 links, and it stays null when both are empty.
            it.extras = if (links.isEmpty() && extraLinks.isEmpty()) null else Extras().also {
                val links = ArrayList<Extras.ExtrasLink>()
                links.addAll(this.links)
                links.addAll(this.extraLinks)
                it.links = links
            }
            // The templateId is filled from the inherited content property, not from the text
            // typed in the view.
            it.templateId = this.content
            // The end time goes on the topic, while the delivery time (offset) goes on the request
            // below.
            it.expireTime = this.cursor
            it.isOpen = open
            it.setFileUpload(this.isInited())
        }

        val request = PublishTopicMessageRequest().also {
            it.deliveryTime = this.offset
            it.topic = topic
        }

        sendRequest(request)
    }

    /**
     * Runs the checks in order, and the first one that fails shows its toast and returns false:
     * title, some content, time order, then network.
     */
    override fun canSend(): Boolean {
        val title = this.messageView.subTitleText
        val content = this.messageView.contentText
        if (StringUtils.isEmpty(title)) {
            this.messageView.showToast(
                MainApplication.getAppInstance().getString(R.string.topic_send_title_tips))
            return false
        }
        // Any single kind of content is enough, but only links count here, not extraLinks.
        if (StringUtils.isEmpty(content) && images.isEmpty() &&
            videos.isEmpty() && links.isEmpty() &&
            attachments.isEmpty() && voices.isEmpty()) {
            this.messageView.showToast(
                MainApplication.getAppInstance().getString(R.string.send_msg_empty_content_waring))
            return false
        }
        // With end time 1000 and delivery time 2000, sending is refused; if either value is 0, the
        // check is skipped.
        if (cursor > 0 && offset > 0 && cursor <= offset) {
            this.messageView.showToast(
                MainApplication.getAppInstance().getString(R.string.timing_error))
            return false
        }
        if (!NetworkUtils.isNetworkAvailable()) {
            this.messageView.showToast(
                MainApplication.getAppInstance().getString(R.string.network_unavailable))
            return false
        }
        return true
    }

    /**
     * Subscribes the result listener, shows a progress dialog only when the view is an Activity or
     * a Fragment with a context, and registers the cancel handle via addRequests.
     */
    private fun sendRequest(request: PublishTopicMessageRequest) {
        val contents = request.uploadableContent
        // Whether the first uploadable content has files to upload sets hasFile for the progress
        // dialog.
        val hasFile = MessageContentUploader.hasFilesToUpload(contents.firstOrNull() as MessageContentable)
        val observer = MessageFacade.getInstance().publishTopic(request)
        val listener = object : ValueListenerBase<WithProgress<PublishMessageResponse>>() {
            override fun onValue(value: WithProgress<PublishMessageResponse>) {
                // Results that arrive after the view is gone, and values whose data is null, are
                // ignored.
                if (getView().isPresent && value.data != null) {
                    onPublished(value.data!!)
                }
            }

            // The failure is shown with no messages, and only while a view is attached.
            override fun onError(e: Throwable) {
                super.onError(e)
                if (getView().isPresent) {
                    (getView().get() as MessageView).showMessages(false, null)
                }
            }
        }
        val cancel = observer.subscribe(listener)
        val context: Context? = when (this.messageView) {
            is Activity -> this.messageView as Context
            is Fragment -> (this.messageView as Fragment).context
            else -> null
        }
        if (context != null) {
            // The subscription's cancel action is handed to the dialog wrapped as a Task.
            val callback = ProgressDialogCallback<PublishMessageResponse>(context, hasFile, RequestCancelTask(cancel))
            observer.addObserver(callback)
        }
        addRequests(cancel)
    }

    /**
     * Clears the stored draft, shows the returned message views and passes the first of them,
     * possibly null, to onSendSuccess.
     */
    private fun onPublished(response: PublishMessageResponse) {
        TopicDraft.clear(true)

        this.messageView.showMessages(true, response.messageViews)
        onSendSuccess(response.messageViews?.firstOrNull())
    }

    /**
     * Adapts an Action to Task; a null action makes execute do nothing.
     */
    private class RequestCancelTask(val action: Action?) : Task {
        override fun execute() {
            action?.run()
        }
    }

}

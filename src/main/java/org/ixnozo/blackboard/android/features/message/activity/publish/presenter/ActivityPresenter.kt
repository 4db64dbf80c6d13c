/*
 * Runs the compose screen for activity messages. It fills the view from a forwarded message, a
 * stored draft or a blank start, and keeps the chosen tags and the open flag. It checks the input,
 * builds an Activities payload inside a PublishActivityMessageRequest and submits it through
 * MessageFacade. Attachments, links, cursor and offset are inherited state that it reads when
 * saving, checking and sending. canSend checks the same fields that sendToReceivers later reads.
 */
package org.ixnozo.blackboard.android.features.message.activity.publish.presenter

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment
import com.ixravel.commons.StringUtils
import com.ixravel.commons.Task
import com.ixravel.core.network.MessageContentUploader
import com.ixravel.core.network.MessageContentable
import com.ixravel.core.network.WithProgress
import com.ixravel.core.observable.Action
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.facade.MessageFacade
import com.ixravel.logic.http.request.message.PublishActivityMessageRequest
import com.ixravel.logic.http.response.PublishMessageResponse
import com.ixravel.logic.model.Activities
import com.ixravel.logic.model.Extras
import com.ixravel.logic.model.Message
import com.ixravel.logic.model.MessageReceiver
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.observer.ProgressDialogCallback
import org.ixnozo.blackboard.android.features.MainApplication
import org.ixnozo.blackboard.android.features.message.common.mvp.a.MessageSelectView
import org.ixnozo.blackboard.android.features.message.common.mvp.a.MessageView
import org.ixnozo.blackboard.android.features.message.common.mvp.presenter.SendMessagePresenter
import org.ixnozo.blackboard.android.model.draft.ActivityDraft
import org.ixnozo.blackboard.android.model.draft.MsgDraft
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.FaceUtils
import org.ixnozo.blackboard.android.utils.JsonUtils
import org.ixnozo.blackboard.android.utils.NetworkUtils
import org.ixnozo.blackboard.android.utils.StringHelper

class ActivityPresenter(mode: Int, messageAction: Message?, maxImages: Int, constraint: String?, activityView: MessageSelectView, timeStamp: String?) : SendMessagePresenter(mode, messageAction, maxImages, constraint,activityView as MessageView, timeStamp) {
    /**
     * Keeps the view typed as MessageSelectView, because the superclass only receives it as
     * MessageView and showOptions needs the narrower type.
     */
    private val activityView: MessageSelectView = activityView

    /**
     * Replaced as a whole by updateTags or by a message's comma-split tag, and joined again only
     * when sending.
     */
    private val tags = mutableListOf<String>()

    /**
     * Defaults to true and is sent unchanged as the activity's isOpen.
     */
    private var openFlag: Boolean = true

    private var draft: MsgDraft? = null
    init {
        // Read once at construction, so hasDraft still reports true after loadDraft clears the
        // stored copy.
        draft = ActivityDraft.get()
    }
    /**
     * @param list 此处需要将tag的集合转成,拼接的字符串
     * */
    fun updateTags(list:List<String>){
        this.tags.clear()
        this.tags.addAll(list)
    }

    fun setOpenFlag(openFlag:Boolean){
        this.openFlag = openFlag
    }

    override fun hasDraft(): Boolean {
        return draft != null
    }

    override fun startNewMessage() {
        view.setMessageTitle("")
        view.setMessageContent("")
        // Shows whatever cursor already holds, because a new message does not reset the end time.
        view.setMessageEndTime(cursor)
    }

    override fun applyForwardMessage(message: Message) {
        view.setMessageTitle(message.messageTitle ?: "")
        view.setMessageContent(FaceUtils.toSpanned(message.messageContent))
        // This call is the only difference from applyDraftMessage, which uses fillDraftFromMessage
        // instead.
        fillFromMessage(message)
        val activity = message.activity
        // A missing activity or expireTime gives 0, and canSend treats 0 as "no end time" and
        // skips the ordering check.
        cursor = activity?.expireTime ?: 0
        // A blank tag keeps the current tags rather than clearing them.
        if(StringHelper.isNotBlank(activity?.tag)){
            this.tags.clear()
            val tags = ContentUtils.splitToList(activity!!.tag)
            this.tags.addAll(tags)
        }
        view.setMessageEndTime(cursor)
        // Runs after the tags are replaced, so the options view receives the current list.
        activityView.showOptions(this.tags)
    }

    override fun applyDraftMessage(message: Message) {
        view.setMessageTitle(message.messageTitle ?: "")
        view.setMessageContent(FaceUtils.toSpanned(message.messageContent))
        fillDraftFromMessage(message)
        val activity = message.activity
        cursor = activity?.expireTime?:0
        if(StringHelper.isNotBlank(activity?.tag)){
            this.tags.clear()
            val tags = ContentUtils.splitToList(activity!!.tag)
            this.tags.addAll(tags)
        }
        view.setMessageEndTime(cursor)
        activityView.showOptions(this.tags)
    }


    override fun loadDraft() {
        // Falls back to BLACKBOARD when there is no draft or the draft has no source.
        fromType = draft?.from?:Message.FromType.BLACKBOARD
        content = draft?.templateId
        view.setMessageTitle(draft?.title ?: "")
        view.setMessageContent(FaceUtils.toSpanned(draft?.content))
        // The draft carries no end time, so the current cursor is shown.
        view.setMessageEndTime(cursor)
        draft?.images?.let { addImages(it) }
        draft?.audio?.let { addVoices(arrayListOf(it)) }
        draft?.attachmentList?.let { addAttachments(ArrayList(it)) }
        // Links are restored only when the extras report that they have some, so an empty extras
        // object adds nothing.
        draft?.extras?.let { if (it.hasLinks()) addLinkList(it.links.toMutableList()) }
        draft?.video?.let { setVideos(arrayListOf(it)) }
        updateViews()
        // Clears the stored draft after restoring it, so it is not offered again.
        ActivityDraft.clear(true)
    }

    override fun saveDraft() {
        // Saves source, template, title, content, images, attachments, the first voice, the links
        // and the first video. Tags, the open flag, cursor and extraLinks are not stored.
        val draftSave = MsgDraft()
        draftSave.from = fromType
        draftSave.templateId = content
        draftSave.title = view.subTitleText
        draftSave.content = view.contentText
        draftSave.images = images
        draftSave.attachmentList = attachments
        val audio = if (!voices.isEmpty()) voices.first() else null
        draftSave.audio = audio
        draftSave.extras = if(links.isNotEmpty()) Extras().also { it.links = links } else null
        draftSave.video = videos.firstOrNull()
        val json = JsonUtils.toJson2(draftSave)
        // Stored under the "activities" key as JSON.
        MsgDraft.save("activities", json, true)
    }

    override fun sendToReceivers(receivers: List<MessageReceiver>) {
        val subTitle = view.subTitleText
        val content = view.contentText
        val activities = Activities()
        activities.from = fromType.value
        activities.messageReceiver = receivers
        activities.title = subTitle
        activities.content = content
        activities.audio = if (!voices.isEmpty()) voices.first() else null
        activities.images = if (!images.isEmpty()) images else null

        activities.video = videos.firstOrNull()
        activities.attachments = if (!attachments.isEmpty()) attachments else null
        // Merges links followed by extraLinks, so 1 link and 2 extra links give 3 entries. When
        // both lists are empty, extras is null.
        activities.extras =
            if(links.isNotEmpty() || extraLinks.isNotEmpty()) Extras().also { extras -> mutableListOf<Extras.ExtrasLink>().also { list ->
                list.addAll(links)
                list.addAll(extraLinks)
            }.let { extras.links = it } } else null

        activities.templateId = this.content
        activities.expireTime = cursor
        // For example, ["a","b"] is joined by joinWithComma, and an empty list sends a null tag.
        activities.tag = if(tags.isNotEmpty())StringHelper.joinWithComma(tags) else null
        activities.isOpen = openFlag
        activities.fileUpload = isInited()
        val request = PublishActivityMessageRequest()
        // The inherited offset becomes the request's delivery time.
        request.deliveryTime = offset
        request.activity = activities
        publish(request)
    }

    override fun canSend(): Boolean {
        val subTitle = view.subTitleText
        val content = view.contentText
        // Checks run in order, and the first failure shows a toast and returns false.
        if (StringUtils.isEmpty(subTitle)) {
            val message = MainApplication.getAppInstance().getString(R.string.activity_send_title_tips)
            view.showToast(message)
            return false
        }
        // Content counts as empty only when the text is empty and there are no images, videos,
        // links, attachments or voices.
        if ((StringUtils.isEmpty(content)
                && images.isEmpty() && videos.isEmpty() && links.isEmpty() && attachments.isEmpty()) && voices.isEmpty()) {
            val message = MainApplication.getAppInstance().getString(R.string.send_msg_empty_content_waring)
            view.showToast(message)
            return false
        }

        // Applies only when both values are set. For example, cursor 1000 with offset 2000 fails,
        // and so does an equal pair, while either value being 0 skips the check.
        if (cursor > 0L && offset > 0L && cursor <= offset) {
            val message = MainApplication.getAppInstance().getString(R.string.timing_error)
            view.showToast(message)
            return false
        }
        if (!NetworkUtils.isNetworkAvailable()) {
            val message = MainApplication.getAppInstance().getString(R.string.network_unavailable)
            view.showToast(message)
            return false
        }
        return true
    }

    /**
     * 此处调用的是活动接口
     */
    private fun publish(request: PublishActivityMessageRequest) {
        // Reads the first uploadable item of the request to decide whether the progress dialog is
        // told that files will be uploaded.
        val messageContentable = request.uploadableContent.first() as MessageContentable
        val hasFilesToUpload = MessageContentUploader.hasFilesToUpload(messageContentable)
        val publishMessageObservable = MessageFacade.getInstance().publishActivity(request)
        val action = publishMessageObservable.subscribe(object : ValueListener.Base<WithProgress<PublishMessageResponse>>() {
            override fun onValue(value: WithProgress<PublishMessageResponse>) {
                // Updates that arrive while the view is detached, or that carry no data yet, are
                // ignored.
                if (getView().isPresent && value.data != null) {
                    handlePublishResponse(value.data!!)
                }
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                if (getView().isPresent) {
                    // On failure the view receives false with no messages.
                    getView().get().showMessages(false, null)
                }
            }
        })
        // The dialog needs a Context, taken from the view when it is an Activity, or from its
        // context when it is a Fragment.
        var context: Context? = null
        if (view is Activity) {
            context = view as Context
        } else if (view is Fragment) {
            context = (view as Fragment).context
        }
        if (context != null) {
            // Without a context no progress dialog is attached, but the request still runs.
            publishMessageObservable.addObserver(ProgressDialogCallback(context, hasFilesToUpload, ActionTask(action)))
        }
        // Hands the subscription to the superclass's request tracking.
        addRequests(action)
    }


    private fun handlePublishResponse(response: PublishMessageResponse) {
        ActivityDraft.clear(true)
        // The history messages may be null and are passed on unchanged.
        view.showMessages(true, response.historyView?.messages)

        val historyView = response.historyView
        val count = historyView?.messages?.size?:0
        var firstMessage: Message? = null
        if (count > 0) {
            // Only the first history message is reported, and null is passed when the history is
            // missing or empty.
            firstMessage = response.historyView?.messages!![0]
        }
        onSendSuccess(firstMessage)
    }


    /**
     * Wraps an Action so the progress dialog callback can run it as a Task, and does nothing when
     * the action is null.
     */
    private class ActionTask(private val action: Action?) : Task {
        override fun execute() {
            action?.run()
        }
    }



}

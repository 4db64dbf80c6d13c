/*
 * Composes and publishes spoken homework on top of the shared sending logic in
 * SendMessagePresenter. It keeps its own fields for the title, text, spoken text, suggested
 * duration, the open and join flags, and the subject. A new message, a forwarded message and a
 * saved draft all end in populateView, which pushes those fields and any media into the
 * SuggestDurationView. Before sending, canSend checks the subject, spoken text, timing and
 * network. sendToReceivers then rereads the text from the views, builds an AISPEECH Homework and
 * submits it through MessageFacade. After a successful publish the draft is cleared and the
 * subject and join flag are saved as preferences.
 */
package org.ixnozo.blackboard.android.features.message.homework.presenter

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment
import com.common.module.view.dialog.module.ItemBean
import com.ixravel.commons.StringUtils
import com.ixravel.commons.Task
import com.ixravel.core.network.MessageContentUploader
import com.ixravel.core.network.MessageContentable
import com.ixravel.core.network.WithProgress
import com.ixravel.core.observable.Action
import com.ixravel.core.observable.Observable
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.cache.CacheManager
import com.ixravel.logic.facade.MessageFacade
import com.ixravel.logic.http.request.message.PublishHomeworkMessageRequest
import com.ixravel.logic.http.response.PublishMessageResponse
import com.ixravel.logic.model.Audio
import com.ixravel.logic.model.Classroom
import com.ixravel.logic.model.Extras
import com.ixravel.logic.model.Homework
import com.ixravel.logic.model.Image
import com.ixravel.logic.model.Message
import com.ixravel.logic.model.MessageAttachment
import com.ixravel.logic.model.MessageReceiver
import com.ixravel.logic.model.Video
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.MainApplication
import org.ixnozo.blackboard.android.features.message.common.mvp.a.SuggestDurationView
import org.ixnozo.blackboard.android.features.message.common.mvp.presenter.SendMessagePresenter
import org.ixnozo.blackboard.android.model.draft.HomeworkDraft
import org.ixnozo.blackboard.android.model.draft.MsgDraft
import org.ixnozo.blackboard.android.observer.ProgressDialogCallback
import org.ixnozo.blackboard.android.utils.AppPreferences
import org.ixnozo.blackboard.android.utils.JsonUtils
import org.ixnozo.blackboard.android.utils.NetworkUtils

/**
 * The view is handed to the superclass and also kept here as suggestView, and the last superclass
 * argument is an empty string.
 */
class PublishHomeworkPresenter(mode: Int, message: Message?, type: Int, eventId: String?, view: SuggestDurationView) :
    SendMessagePresenter(mode, message, type, eventId, view, "") {

    /**
     * Read once when the presenter is built; hasDraft and loadDraft both use this snapshot, and
     * nothing here reloads it after saveDraft or a clear.
     */
    private var draft: MsgDraft? = HomeworkDraft.get()

    private var title: String? = null
    private var messageContent: String? = null
    /**
     * Starts at 0 and is set by setSuggestDuration or a forwarded homework; loadDraft does not
     * restore it.
     */
    private var suggestDuration: Long = 0
    /**
     * open drives setSuggestEnabled and homework.isOpen, while needJoin drives setSuggestVisible,
     * homework.isNeedJoin and the saved parent-join preference.
     */
    private var open: Boolean = false
    private var needJoin: Boolean = false
    /**
     * Its name is required by canSend and becomes homework.subject and the stored subject
     * preference.
     */
    private var subjectItem: ItemBean? = null
    private var spokenContent: String? = null

    private val suggestView: SuggestDurationView = view

    val suggestDurationValue: Long
        get() = suggestDuration


    /**
     * Stores the value and echoes it to the view with the same true flag that populateView passes.
     */
    fun setSuggestDuration(duration: Long) {
        suggestDuration = duration
        suggestView.setSuggestDuration(suggestDuration, true)
    }

    /**
     * A null item clears the subject, and the view then receives a null title rather than the
     * empty string used elsewhere.
     */
    fun setSubjectItem(subjectItem: ItemBean?) {
        this.subjectItem = subjectItem
        suggestView.showSuggestTitle(subjectItem?.name)
    }

    val subjectName: String
        get() = subjectItem?.name ?: ""

    /**
     * Only the field defaults reach the view, and no media lists are passed.
     */
    override fun startNewMessage() {

        populateView(null, null, null, null, null)
    }

    /**
     * A subject already set by the user, a forwarded message or a draft is kept, so a default is
     * derived only when none exists.
     */
    override fun applyClassroomSelection() {
        super.applyClassroomSelection()

        if (subjectItem != null) {
            return
        }

        chooseDefaultSubject()
    }

    /**
     * The default comes from the first classroom where the role is ADMIN, MANAGER or SPEAKABLE,
     * and that classroom's subject is used only if it appears in the spoken_subject array. For
     * example, if that subject is not in the array, subjectItem stays null and an empty title is
     * shown.
     */
    private fun chooseDefaultSubject() {

        val spokenClassrooms = this.allClassrooms.filter { it.role == Classroom.Role.ADMIN
                || it.role == Classroom.Role.MANAGER
                || it.role == Classroom.Role.SPEAKABLE }

        if (spokenClassrooms.isEmpty()) {
            // there is not speaker authority anyway
            return
        }

        val application = MainApplication.getAppInstance()
        val spokenSubjects = application.resources.getStringArray(R.array.spoken_subject)
        // Only the first qualifying classroom is examined, even if a later one has a subject from
        // the array.
        val spokenClassroom = spokenClassrooms[0]
        if (StringUtils.isNotEmpty(spokenClassroom.subject)) {
            if (spokenSubjects.contains(spokenClassroom.subject)) {
                subjectItem = ItemBean(spokenClassroom.subject)
            }
        }

        suggestView.showSuggestTitle(subjectItem?.name ?: "")
    }

    /**
     * homeworkView must be non-null here or the !! throws. Every homework setting, subject
     * included, is copied before the media lists are shown.
     */
    override fun applyForwardMessage(message: Message) {

        val homework = message.homeworkView!!
        this.title = message.messageTitle
        this.messageContent = message.messageContent
        this.spokenContent = homework.textContent
        this.suggestDuration = homework.suggestDuration
        this.open = homework.isOpen
        this.needJoin = homework.isNeedJoin
        this.subjectItem = ItemBean(homework.subject)
        this.spokenContent = homework.textContent

        populateView(message.messageImages,
                message.messageAudio?.let { listOf(it) },
                message.messageAttachment,
                message.messageVideo?.let { listOf(it) },
                message.messageLinks)
    }

    /**
     * With no draft, the content becomes empty, the title keeps its current value and the spoken
     * text becomes null. The subject is replaced only when the draft has a non-empty
     * spokenSubject.
     */
    override fun loadDraft() {
        messageContent = draft?.content ?: ""
        title = draft?.title ?: title
        spokenContent = draft?.spokenContent
        if (StringUtils.isNotEmpty(draft?.spokenSubject)) {
            subjectItem = ItemBean(draft!!.spokenSubject ?: "")
        }

        val images = draft?.images
        val audios = draft?.audio?.let { listOf(it) }
        val attachments = draft?.attachmentList
        val videos = draft?.video?.let { listOf(it) }
        val links = draft?.extras?.links
        populateView(images, audios, attachments, videos, links)

        // The stored homework draft is cleared once its contents have been handed to the view.
        HomeworkDraft.clear(true)
    }

    override fun saveDraft() {

        // The old draft is cleared before a new one is built from the live view text and the
        // current media lists.
        HomeworkDraft.clear(false)

        messageContent = messageView.contentText
        val draft = MsgDraft()
        draft.title = messageView.subTitleText
        draft.homeworkType = Homework.Type.AISPEECH
        draft.content = messageContent
        draft.images = this.images
        // Only the first voice and the first video are kept in the draft, and links are wrapped in
        // Extras only when there are any.
        draft.audio = if (this.voices.isNotEmpty()) this.voices.first() else null
        draft.attachmentList = this.attachments
        draft.extras = if (this.links.isNotEmpty()) Extras().apply { links = this@PublishHomeworkPresenter.links } else null
        draft.video = if (this.videos.isNotEmpty()) this.videos.first() else null
        draft.spokenContent = suggestView.suggestText
        draft.spokenSubject = subjectItem?.name

        // Saved as JSON under the key "homework". The AISPEECH type set above is what hasDraft
        // later checks for.
        MsgDraft.save("homework", JsonUtils.toJson2(draft), true)
    }

    /**
     * Spoken text alone makes the message sendable even when the superclass rule alone would not.
     */
    override fun isSendable(): Boolean {
        return super.isSendable() || StringUtils.isNotEmpty(suggestView.suggestText)
    }

    /**
     * A draft of any other homework type, or no draft at all, counts as no draft for this
     * presenter.
     */
    override fun hasDraft(): Boolean {

        return draft?.homeworkType == Homework.Type.AISPEECH
    }

    /**
     * The text fields and flags are always pushed to the view, while each media list is passed on
     * only when it is non-null.
     */
    private fun populateView(images: List<Image>?,
                             audios: List<Audio>?,
                             attachments: List<MessageAttachment>?,
                             videos: List<Video>?,
                             links: List<Extras.ExtrasLink>?) {

        suggestView.setMessageTitle(title)
        suggestView.setMessageContent(messageContent)

        suggestView.setSuggestDuration(suggestDuration, true)
        suggestView.setSuggestEnabled(open)
        suggestView.setSuggestVisible(needJoin)

        suggestView.showSuggestTitle(subjectItem?.name ?: "")
        suggestView.showSuggestContent(spokenContent)

        // cursor serves as the message end time, the same value later sent as homework.endTime.
        suggestView.setMessageEndTime(cursor)

        if (images != null) {
            addImages(images)
        }
        if (audios != null) {
            addVoices(audios)
        }
        if (attachments != null) {
            addAttachments(attachments.toMutableList())
        }
        if (videos != null) {
            setVideos(videos)
        }
        if (links != null) {
            addLinkList(links)
        }
    }

    /**
     * The checks run in a fixed order: subject, spoken text, timing, network. The first failure
     * shows a toast and returns false.
     */
    override fun canSend(): Boolean {
        if (StringUtils.isEmpty(subjectItem?.name)) {
            messageView.showToast(MainApplication.getAppInstance().getString(R.string.send_msg_empty_subject_waring))
            return false
        }

        // The spoken text is read from the view here, so the stored field matches what was
        // checked.
        spokenContent = suggestView.suggestText

        if (StringUtils.isEmpty(spokenContent)) {
            messageView.showToast(MainApplication.getAppInstance().getString(R.string.send_msg_empty_spoken_waring))
            return false
        }

        // the end time must be later than the delivery time
        if (cursor > 0 && offset > 0) {
            if (cursor <= offset) {
                messageView.showToast(MainApplication.getAppInstance().getString(R.string.homework_timing_error))
                return false
            }
        }

        if (!NetworkUtils.isNetworkAvailable()) {
            messageView.showToast(MainApplication.getAppInstance().getString(R.string.network_unavailable))
            return false
        }

        return true
    }

    override fun sendToReceivers(receivers: List<MessageReceiver>) {

        // Text is reread from the views because the user may have edited it after populateView
        // ran.
        title = messageView.subTitleText

        messageContent = messageView.contentText

        spokenContent = suggestView.suggestText

        val homework = Homework()
        homework.homeworkType = Homework.Type.AISPEECH
        homework.title = title
        homework.content = messageContent
        homework.audio = if (this.voices.isNotEmpty()) this.voices.first() else null
        // An empty list is sent as null rather than as an empty list.
        homework.images = if (this.images.isNotEmpty()) this.images else null
        homework.video = if (this.videos.isNotEmpty()) this.videos.first() else null
        homework.attachments = if (this.attachments.isNotEmpty()) this.attachments else null
        // links and extraLinks are merged into a single list, and Extras is null only when both
        // are empty.
        homework.extras = if (this.links.isNotEmpty() || this.extraLinks.isNotEmpty())
            Extras().apply {
                val links = mutableListOf<Extras.ExtrasLink>()
                links.addAll(this@PublishHomeworkPresenter.links)
                links.addAll(this@PublishHomeworkPresenter.extraLinks)
                this.links = links
            } else null
        homework.isOpen = open
        homework.isNeedJoin = needJoin
        homework.isNeedSignature = false
        homework.setFileUpload(isInited())
        homework.suggestDuration = suggestDuration
        homework.textContent = spokenContent
        homework.activityTemplateId = content
        homework.subject = subjectItem?.name ?: ""
        homework.from = fromType.value
        homework.endTime = cursor

        val request = PublishHomeworkMessageRequest()
        // offset is sent as the delivery time, paired with cursor as the end time above.
        request.deliveryTime = offset
        request.receivers = receivers
        request.homework = homework
        request.setSpokenHomework()

        submitRequest(request)
    }

    private fun submitRequest(request: PublishHomeworkMessageRequest) {

        // Only the first uploadable content item is checked for files. The result decides, through
        // ProgressDialogCallback, how upload progress is shown.
        val hasFiles = MessageContentUploader.hasFilesToUpload(request.uploadableContent.first() as MessageContentable)

        val facadeObservable: Observable<WithProgress<PublishMessageResponse>> = MessageFacade.getInstance().publishHomework(request)
        val listener: ValueListener.ValueListenerBase<WithProgress<PublishMessageResponse>> = object : ValueListener.ValueListenerBase<WithProgress<PublishMessageResponse>>() {
            // A value is handled only when the view is still present and the value carries
            // response data; values whose data is null are ignored.
            override fun onValue(value: WithProgress<PublishMessageResponse>) {
                val optionalView = this@PublishHomeworkPresenter.getView()
                val response = value.data

                if (optionalView.isPresent && response != null) {
                    onPublished(response)
                }
            }

            // The failure is shown through showMessages(false, null), and only while the view
            // still exists.
            override fun onError(e: Throwable) {
                val optionalView = this@PublishHomeworkPresenter.getView()
                if (optionalView.isPresent) {
                    this@PublishHomeworkPresenter.getView().get().showMessages(false, null)
                }
            }
        }

        val subscription = facadeObservable.subscribe(listener)

        // Add progress dialog while necessary upload file.
        val activity: Context? = when (messageView) {
            is Activity -> {
                messageView as Context?
            }
            is Fragment -> {
                (messageView as Fragment).context
            }
            else -> {
                null
            }
        }
        if (activity != null) {
            // The subscription is wrapped in CompletionCallback so that the dialog's task can run
            // it as an Action.
            facadeObservable.addObserver(ProgressDialogCallback(activity, hasFiles, CompletionCallback(subscription)))
        }

        // Don't forget to add requests to disposableList
        addRequests(subscription)
    }

    private fun onPublished(publish: PublishMessageResponse) {
        // The draft is cleared before the result is shown.
        HomeworkDraft.clear(true)

        messageView.showMessages(true, publish.messageViews)
        // onSendSuccess receives the first returned message view, or null when the list is null or
        // empty.
        onSendSuccess(if (publish.messageViews?.isNotEmpty() == true) publish.messageViews[0] else null)

        rememberSelection()
    }

    private fun rememberSelection() {
        // Stores the subject name, or an empty string when there is none, and the join flag for
        // the next homework.
        CacheManager.getInstance().setPreference208(subjectItem?.name ?: "")
        AppPreferences.getInstance(MainApplication.getAppInstance()).isHomeworkNeedParentJoin = needJoin
    }

    /**
     * Draft messages are not applied by this presenter, since the body is empty.
     */
    override fun applyDraftMessage(message: Message) { }

    override fun updateViews() {
        // The view is set to refreshing exactly when no video is attached.
        messageView.setRefreshing(videos.isEmpty())
    }

    /**
     * Adapts an Action to the Task interface; execute does nothing when the action is null.
     */
    private class CompletionCallback : Task {

        private val action: Action?

        constructor(action: Action?) {
            this.action = action
        }

        override fun execute() {
            action?.run()
        }
    }
}

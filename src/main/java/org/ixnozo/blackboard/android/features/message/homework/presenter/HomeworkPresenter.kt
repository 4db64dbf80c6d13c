/*
 * Drives the compose screen for a common homework message on top of SendMessagePresenter. The init
 * block seeds state from a stored homework draft of the COMMON type, cached grade and subject, the
 * stored parent-join preference, a dated title hint and an end-of-today deadline.
 * applyDraftMessage, applyForwardMessage, loadDraft and startNewMessage fill the fields, and
 * showAttachments then pushes them to the view. On send, canSend validates the input,
 * sendToReceivers builds the Homework and its publish request, and sendRequest subscribes to the
 * call. On success, onPublished clears the draft and caches the grade, subject and join choice for
 * the next compose.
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
import org.ixnozo.blackboard.android.features.message.common.mvp.a.MessageSuggestView
import org.ixnozo.blackboard.android.features.message.common.mvp.presenter.SendMessagePresenter
import org.ixnozo.blackboard.android.model.draft.HomeworkDraft
import org.ixnozo.blackboard.android.model.draft.MsgDraft
import org.ixnozo.blackboard.android.observer.ProgressDialogCallback
import org.ixnozo.blackboard.android.utils.AppPreferences
import org.ixnozo.blackboard.android.utils.DateUtils
import org.ixnozo.blackboard.android.utils.FaceUtils
import org.ixnozo.blackboard.android.utils.JsonUtils
import org.ixnozo.blackboard.android.utils.NetworkUtils

class HomeworkPresenter(mode: Int, message: Message?, type: Int, eventId: String?, view: MessageSuggestView) :
    SendMessagePresenter(mode, message, type, eventId, view, "") {
    /**
     * Holds a stored draft only when its homeworkType is COMMON; loadDraft reads it and hasDraft
     * reports it.
     */
    private var draft: MsgDraft? = null
    var title = ""
        private set
    var suggestDuration: Long = 0
        private set
    var open = false
    var isNeedJoin = false
    private var grade: ItemBean? = null
    private var subject: ItemBean? = null
    /**
     * Same object as the view passed to the constructor, kept under the MessageSuggestView type
     * for the grade, subject, duration and end-time calls.
     */
    private val suggestView: MessageSuggestView

    fun selectGrade(grade: ItemBean?) {
        this.grade = grade
        suggestView.showSuggestContent(grade?.name ?: "")
    }

    val gradeName: String
        get() = grade?.name ?: ""

    fun selectSubject(subject: ItemBean?) {
        this.subject = subject
        suggestView.showSuggestTitle(subject?.name ?: "")
    }

    val subjectName: String
        get() = subject?.name ?: ""

    fun updateSuggestDuration(suggestDuration: Long) {
        this.suggestDuration = suggestDuration
        suggestView.setSuggestDuration(this.suggestDuration, true)
    }

    public override fun applyDraftMessage(message: Message) {
        messageView.setMessageTitle(message.messageTitle ?: "")
        messageView.setMessageContent(FaceUtils.toSpanned(message.messageContent))
        fillDraftFromMessage(message)
        val homework = message.homeworkView
        // A missing homework or a non-positive end time gives 0 here, so the end-of-today cursor
        // from init stays in place.
        if ((homework?.endTime ?: 0L) > 0L) {
            cursor = homework!!.endTime
            suggestView.setMessageEndTime(cursor)
        }
    }

    /**
     * Copies the forwarded message's title, content and homework settings into presenter state
     * before showAttachments renders them, so the view shows the forwarded values.
     */
    public override fun applyForwardMessage(message: Message) {
        title = message.messageTitle
        content = message.messageContent
        val homework = message.homeworkView
        suggestDuration = homework.suggestDuration
        open = homework.isOpen
        isNeedJoin = homework.isNeedJoin
        grade = ItemBean(homework.grade)
        subject = ItemBean(homework.subject)
        // The single audio and video of the message are wrapped into one-element lists, because
        // showAttachments takes lists.
        showAttachments(
            message.messageImages,
            if (message.messageAudio == null) null else mutableListOf<Audio>(message.messageAudio),
            message.messageAttachment,
            if (message.messageVideo == null) null else mutableListOf<Video>(message.messageVideo),
            message.messageLinks
        )
    }

    public override fun loadDraft() {
        content = draft?.content ?: ""
        // A draft without a title keeps the current title, which after init is the dated hint.
        title = draft?.title ?: title
        showAttachments(
            draft?.images,
            if (draft?.audio == null) null else mutableListOf<Audio>(
                draft?.audio!!
            ),
            draft?.attachmentList,
            if (draft?.video == null) null else mutableListOf<Video>(
                draft?.video!!
            ),
            draft?.extras?.links
        )
        // The stored draft is cleared once its content has been shown.
        HomeworkDraft.Companion.clear(true)
    }

    init {
        this.suggestView = view
        val draft = HomeworkDraft.Companion.get()
        // A stored draft of another homework type is ignored, so hasDraft reports false for it.
        this.draft = if (draft != null && draft.homeworkType == Homework.Type.COMMON) draft else null
        content = ""
        title = content ?: ""
        isNeedJoin = true
        maxImages = 16
        val pref = AppPreferences.getInstance(MainApplication.installExceptionHandler())
        // Restores the join choice that cacheSelection stores after a successful publish.
        isNeedJoin = pref.isHomeworkNeedParentJoin
        // Default deadline; canSend compares it against the delivery time in offset.
        cursor = DateUtils.endOfToday()
        title = MainApplication.installExceptionHandler().getString(
            R.string.homework_title_hint,
            DateUtils.formatDateOrDefault(System.currentTimeMillis(), DateUtils.monthDayFormat)
        )
        var subjectString: String?
        subjectString = CacheManager.getInstance().preference206
        if (subjectString != null && StringUtils.isNotEmpty(subjectString)) {
            subject = ItemBean(subjectString)
        }
        var gradeString: String?
        gradeString = CacheManager.getInstance().preference207
        if (gradeString != null && StringUtils.isNotEmpty(gradeString)) {
            grade = ItemBean(gradeString)
        }
    }

    public override fun startNewMessage() {
        showAttachments(null, null, null, null, null)
    }

    public override fun applyClassroomSelection() {
        super.applyClassroomSelection()
        // Runs only when neither value came from the cache, a forward or the user, so an existing
        // choice is never replaced.
        if (grade == null && subject == null) {
            chooseDefaultSubject()
        }
    }

    // Prefills subject and grade from the first classroom with an admin, manager or speakable role
    private fun chooseDefaultSubject() {
        val classrooms: MutableList<Classroom> =
            ArrayList<Classroom>()
        // Keeps the order of allClassrooms, so the first matching classroom in that list wins.
        for (c in allClassrooms) {
            if (c.role == Classroom.Role.ADMIN || c.role == Classroom.Role.MANAGER || c.role == Classroom.Role.SPEAKABLE) {
                classrooms.add(c)
            }
        }
        if (classrooms.isEmpty()) {
            return
        }
        val classroom = classrooms[0]
        // Each field is replaced only when the classroom's value is non-empty, so one of grade and
        // subject can stay null.
        if (StringUtils.isNotEmpty(classroom.subject)) {
            subject = ItemBean(classroom.subject)
        }
        if (StringUtils.isNotEmpty(classroom.grade)) {
            grade = ItemBean(classroom.grade)
        }
        suggestView.showSuggestTitle(subject?.name ?: "")
        suggestView.showSuggestContent(grade?.name ?: "")
    }

    private fun showAttachments(
        images: List<Image>?, audios: List<Audio>?, attachments: List<MessageAttachment>?, videos: List<Video>?, links: List<Extras.ExtrasLink>?
    ) {
        // Scalar state is pushed first. Each list that follows is added only when non-null, and an
        // empty list is still passed on.
        suggestView.setMessageTitle(title)
        suggestView.setMessageContent(content)
        suggestView.setSuggestDuration(suggestDuration, true)
        suggestView.setSuggestEnabled(open)
        suggestView.setSuggestVisible(isNeedJoin)
        suggestView.showSuggestContent(grade?.name ?: "")
        suggestView.showSuggestTitle(subject?.name ?: "")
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

    public override fun hasDraft(): Boolean {
        return draft != null && draft!!.homeworkType == Homework.Type.COMMON
    }

    /**
     * Reads title and content back from the view, so edits made since canSend are included.
     */
    public override fun sendToReceivers(receivers: List<MessageReceiver>) {
        title = suggestView.subTitleText
        content = suggestView.contentText
        val homework = Homework()
        homework.setHomeworkType(Homework.Type.COMMON)
        homework.setTitle(title)
        homework.setContent(content)
        // Only the first voice and the first video are sent. Empty lists become null rather than
        // empty collections.
        homework.setAudio(if (voices.isNotEmpty()) voices[0] else null)
        homework.setImages(if (images.isNotEmpty()) images else null)
        homework.setVideo(if (videos.isNotEmpty()) videos[0] else null)
        homework.setAttachments(if (attachments.isNotEmpty()) attachments else null)
        var extras: Extras? = null
        // Merges links and extraLinks into one Extras; when both are empty, extras stays null.
        if (links.isNotEmpty() || extraLinks.isNotEmpty()) {
            extras = Extras()
            val l: MutableList<Extras.ExtrasLink> = ArrayList<Extras.ExtrasLink>()
            l.addAll(links)
            l.addAll(extraLinks)
            extras.setLinks(l)
        }
        homework.setExtras(extras)
        homework.setOpen(open)
        homework.setNeedJoin(isNeedJoin)
        homework.setNeedSignature(false)
        // Sets the file-upload flag from isInited().
        homework.setFileUpload(isInited())
        homework.setSuggestDuration(suggestDuration)
        // An unselected grade or subject becomes an empty string, which canSend rejects before
        // this point.
        homework.setGrade(grade?.name ?: "")
        homework.setSubject(subject?.name ?: "")
        homework.setFrom(fromType.getValue())
        // cursor is sent as the deadline and offset as the delivery time.
        homework.setEndTime(cursor)
        val request = PublishHomeworkMessageRequest()
        request.setDeliveryTime(offset)
        request.setReceivers(receivers)
        request.setHomework(homework)
        request.setCommonHomework()
        sendRequest(request)
    }

    private fun sendRequest(request: PublishHomeworkMessageRequest) {
        val uploadableContent = request.getUploadableContent()
        // Only the first uploadable content is checked; the result selects the upload-progress
        // mode of the dialog.
        val needUpload = MessageContentUploader.hasFilesToUpload(uploadableContent.first() as MessageContentable)
        val call = MessageFacade.getInstance().publishHomework(request)
        val result = call.subscribe(object :
            ValueListener.ValueListenerBase<WithProgress<PublishMessageResponse>>() {
            // Results arrive only while the view is attached, and values without data, such as
            // progress-only updates, are ignored.
            override fun onValue(value: WithProgress<PublishMessageResponse>) {
                val optional = this@HomeworkPresenter.getView()
                if (optional.isPresent && value.data != null) {
                    onPublished(value.data!!)
                }
            }

            // On failure, an attached view gets showMessages(false, null).
            override fun onError(e: Throwable) {
                val optional = this@HomeworkPresenter.getView()
                if (optional.isPresent) {
                    this@HomeworkPresenter.getView().get().showMessages(false, null)
                }
            }
        })
        // The progress dialog needs a Context, taken from an Activity view or from a Fragment's
        // context; any other view gets no dialog.
        var context: Context? = null
        if (messageView is Activity) {
            context = messageView as Context
        } else if (messageView is Fragment) {
            context = (messageView as Fragment).context
        }
        if (context != null) {
            // The dialog gets the subscription wrapped in CallbackRunnable, so it can run that
            // action.
            call.addObserver(ProgressDialogCallback(context, needUpload, CallbackRunnable(result)))
        }
        // Registers the subscription with the presenter's tracked requests.
        addRequests(result)
    }

    private fun onPublished(response: PublishMessageResponse) {
        // Clears the stored draft before the success callbacks, so the sent content is not
        // restored later.
        HomeworkDraft.Companion.clear(true)
        messageView.showMessages(true, response.getMessageViews())
        val messageViews = response.getMessageViews()
        // Passes the first returned message view, or null when the response has none.
        onSendSuccess(if ((messageViews?.size ?: 0) > 0) response.getMessageViews()[0] else null)
        // The selection is cached only after a successful publish; a failed send leaves the cache
        // unchanged.
        cacheSelection()
    }

    private fun cacheSelection() {
        CacheManager.getInstance().setPreference207(grade?.name ?: "")
        CacheManager.getInstance().setPreference206(subject?.name ?: "")
        AppPreferences.getInstance(MainApplication.installExceptionHandler())
            .setHomeworkNeedParentJoin(isNeedJoin)
    }

    /**
     * Checks run in a fixed order, and the first failure shows its toast and returns false. For
     * example, with an empty title the grade is never checked.
     */
    public override fun canSend(): Boolean {
        title = messageView.subTitleText
        content = messageView.contentText
        if (StringUtils.isEmpty(title)) {
            messageView.showToast(MainApplication.installExceptionHandler().getString(R.string.homework_send_title_tips))
            return false
        }
        if (StringUtils.isEmpty(grade?.name)) {
            messageView.showToast(MainApplication.installExceptionHandler()
                .getString(R.string.send_msg_empty_grade_waring))
            return false
        }
        if (StringUtils.isEmpty(subject?.name)) {
            messageView.showToast(MainApplication.installExceptionHandler()
                .getString(R.string.send_msg_empty_subject_waring))
            return false
        }
        // Fails only when the text and every attachment list are all empty; a single image is
        // enough to pass.
        if (StringUtils.isEmpty(content) && images.isEmpty() && videos.isEmpty() && links.isEmpty() && attachments.isEmpty() && voices.isEmpty()) {
            messageView.showToast(MainApplication.installExceptionHandler()
                .getString(R.string.send_msg_empty_content_waring))
            return false
        }
        // Applies only when both times are set. For example, cursor 1000 with offset 1000 is
        // rejected, because the deadline must come after the delivery time.
        if (cursor > 0 && offset > 0 && cursor <= offset) {
            messageView.showToast(MainApplication.installExceptionHandler()
                .getString(R.string.homework_timing_error))
            return false
        }
        if (!NetworkUtils.isAvailable()) {
            messageView.showToast(MainApplication.installExceptionHandler()
                .getString(R.string.network_unavailable))
            return false
        }
        return true
    }

    public override fun saveDraft() {
        // Clears the previous draft before writing, and the new draft is stored under the
        // "homework" key.
        HomeworkDraft.Companion.clear(false)
        content = messageView.contentText
        val draft = MsgDraft()
        // Grade, subject, duration and deadline are not put into the draft, so loadDraft restores
        // only title, content and attachments.
        draft.title = messageView.subTitleText
        draft.homeworkType = Homework.Type.COMMON
        draft.content = content
        draft.images = images
        draft.audio = if (voices.isNotEmpty()) voices[0] else null
        draft.attachmentList = attachments
        var extras: Extras? = null
        // Unlike sendToReceivers, only links go into the draft; extraLinks are not stored.
        if (links.isNotEmpty()) {
            extras = Extras()
            extras.setLinks(links)
        }
        draft.extras = extras
        draft.video = if (videos.isNotEmpty()) videos[0] else null
        val jsonString = JsonUtils.toJson2(draft)
        MsgDraft.Companion.save("homework", jsonString, true)
    }

    protected override fun updateViews() {
        // Refreshing is set to true exactly when no video is attached.
        messageView.setRefreshing(videos.isEmpty())
    }

    // Runs the action of the publish subscription
    private class CallbackRunnable constructor(private val action: Action?) : Task {
        override fun execute() {
            // A null action makes execute do nothing.
            if (action  != null) {
                action.run()
            }
        }
    }
}

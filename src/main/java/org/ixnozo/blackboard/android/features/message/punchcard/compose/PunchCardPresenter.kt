/*
 * Drives the compose screen for a punch card message on top of SendMessagePresenter. It holds the
 * schedule (weekdays, lastDays, endTime, remind workTime, replenishDays), the tags, the punch
 * subject and the punch mode, and fills them from a forwarded message, a draft message or a stored
 * PunchDraft. canSend checks the input. sendToReceivers builds a PunchCard and asks
 * PunchCardFacade for punches still running in the receivers' classrooms so the view can show
 * them. publishCard publishes a PunchCard through MessageFacade with a progress dialog, and a
 * successful publish clears the stored draft.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.compose

import android.app.Activity
import androidx.fragment.app.Fragment
import com.ixravel.commons.StringUtils
import com.ixravel.commons.Task
import com.ixravel.core.network.MessageContentUploader
import com.ixravel.core.network.MessageContentable
import com.ixravel.core.network.WithProgress
import com.ixravel.core.observable.Action
import com.ixravel.core.observable.Observable
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.facade.MessageFacade
import com.ixravel.logic.facade.PunchCardFacade
import com.ixravel.logic.http.request.message.PublishPunchMessageRequest
import com.ixravel.logic.http.response.PublishMessageResponse
import com.ixravel.logic.model.Extras
import com.ixravel.logic.model.Message
import com.ixravel.logic.model.MessageReceiver
import com.ixravel.logic.model.PunchCard
import com.ixravel.logic.model.WorkTime
import com.ixravel.logic.model.punch.OngoingPunchInfo
import com.ixravel.logic.model.punch.PunchSubject
import com.ixravel.teacherhelp.WeekdayCounter
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.MainApplication
import org.ixnozo.blackboard.android.features.message.common.mvp.presenter.SendMessagePresenter
import org.ixnozo.blackboard.android.features.message.common.mvp.a.MessageView
import org.ixnozo.blackboard.android.features.message.common.mvp.a.PunchSubjectView
import org.ixnozo.blackboard.android.model.draft.MsgDraft
import org.ixnozo.blackboard.android.model.draft.PunchDraft
import org.ixnozo.blackboard.android.observer.ProgressDialogCallback
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.FaceUtils
import org.ixnozo.blackboard.android.utils.JsonUtils
import org.ixnozo.blackboard.android.utils.NetworkUtils
import org.ixnozo.blackboard.android.utils.StringHelper

/**
 * The view is kept both as punchCardView for punch-specific calls and, through the base class, as
 * view. punchMode is a var because applyDraftMessage and loadDraft replace it.
 */
class PunchCardPresenter(type: Int, message: Message?, index: Int, text: String?,
                         val punchCardView: PunchSubjectView, extra: String?,
                         private var punchMode: PunchCard.PunchMode) : SendMessagePresenter(type, message, index,
        text, punchCardView, extra) {

    /**
     * Remind time of day, sent as "HH:mm". Null sends an empty string.
     */
    var workTime: WorkTime? = null
    /**
     * Length of the punch cycle in days. It is written only by start, setSchedule and the two
     * apply methods, and must be above zero for canSend to pass.
     */
    var lastDays: Int = 0
        private set
    /**
     * Every assignment, including null, is pushed to the view at once, so the shown subject always
     * follows this field.
     */
    var punchSubject: PunchSubject? = null
        set(value) {
            field = value
            punchCardView.showPunchSubject(value)
        }
    /**
     * canSend requires this to be smaller than the day count from removeMissingFiles.
     */
    var replenishDays: Int = 0
    /**
     * Read once when the presenter is built. hasDraft and loadDraft work on this snapshot, not on
     * a fresh read.
     */
    private var draft: MsgDraft? = PunchDraft.get()
    val weekdays = mutableListOf<String>()
    /**
     * Sent as one comma-joined string, or null when empty. It is read back from a message with
     * ContentUtils.splitToList.
     */
    private val tags = mutableListOf<String>()
    /**
     * Copied to PunchCard.isOpen when sending.
     */
    var open = true

    override fun start() {
        // Default schedule is every day of the week. The entries are appended, so the list is
        // filled before the base start runs.
        weekdays.add("Monday")
        weekdays.add("Tuesday")
        weekdays.add("Wednesday")
        weekdays.add("Thursday")
        weekdays.add("Friday")
        weekdays.add("Saturday")
        weekdays.add("Sunday")

        lastDays = 21
        // endTime is lastDays from now. For 21 days: 21*24*60*60 = 1,814,400 seconds as an Int,
        // times 1000L gives 1,814,400,000 ms as a Long.
        endTime = System.currentTimeMillis() + lastDays * 24 * 60 * 60 * 1000L

        super.start()
    }

    /**
     * Counts the matching weekdays within lastDays, starting from deliveryTime when one is set (>
     * 0) and from now otherwise. canSend compares replenishDays against this count.
     */
    fun removeMissingFiles(): Int {
        return WeekdayCounter.countDayKeywords(
                if (deliveryTime <= 0) System.currentTimeMillis() else deliveryTime,
                weekdays, lastDays)
    }

    /**
     * Replaces the tags wholesale. An empty list leaves no tag on the sent card.
     */
    fun filterMembers(list: List<String>) {
        tags.clear()
        tags.addAll(list)
    }

    /**
     * endTime and lastDays are taken as given and are not recomputed from each other. The view is
     * refreshed from the stored copies.
     */
    fun setSchedule(weekdays: List<String>, endTime: Long, lastDays: Int) {
        this.weekdays.clear()
        this.weekdays.addAll(weekdays)
        this.endTime = endTime
        this.lastDays = lastDays
        punchCardView.showPunchStatus(this.weekdays, lastDays)
    }

    override fun startNewMessage() {
        view.setMessageTitle("")
        view.setMessageContent("")
        punchCardView.showPunchStatus(weekdays, lastDays)
    }

    /**
     * A forwarded message keeps its punch schedule, tags, remind time and replenish days, but not
     * its punch subject or punch mode. endTime is restarted from now.
     */
    override fun applyForwardMessage(message: Message) {
        view.setMessageTitle(message.messageTitle)
        view.setMessageContent(FaceUtils.toSpanned(message.messageContent))

        fillDraftFromMessage(message)

        val punchcard = message.punchcard

        // remind time is stored as "HH:mm"
        val remindTime = punchcard?.remindTime?.split(":")
        // Only an exact "HH:mm" split into two parts sets workTime. Any other shape leaves the
        // previous workTime unchanged.
        if (remindTime != null && remindTime.isNotEmpty() && remindTime.size == 2) {
            val hour = Integer.parseInt(remindTime[0])
            val minute = Integer.parseInt(remindTime[1])
            this.workTime = WorkTime(hour, minute)
        }
        if (punchcard?.punchcardWeek != null) {
            this.weekdays.clear()
            this.weekdays.addAll(punchcard.punchcardWeek)
        }
        // Tags are replaced only when the message has a non-blank tag. Otherwise the current tags
        // stay.
        if (StringHelper.isNotBlank(punchcard?.tag)) {
            this.tags.clear()
            this.tags.addAll(ContentUtils.splitToList(punchcard!!.tag))
        }
        this.workTime?.let {
            punchCardView.showWorkTime(it)
        }
        if (punchcard != null) {
            lastDays = punchcard.lastDays
        }
        // The end is counted from now, not from the forwarded message's own end time. Example:
        // lastDays 7 gives now plus 604,800,000 ms.
        endTime = System.currentTimeMillis() + lastDays * 24 * 60 * 60 * 1000L
        replenishDays = punchcard!!.replenishDays
        punchCardView.setPunchStep(replenishDays)
        punchCardView.showPunchStatus(weekdays, lastDays)
        punchCardView.showPunchRecords(tags)
    }

    /**
     * Unlike a forward, this also restores the punch subject and the punch mode from the message's
     * punch card.
     */
    override fun applyDraftMessage(message: Message) {
        view.setMessageTitle(message.messageTitle)
        view.setMessageContent(FaceUtils.toSpanned(message.messageContent))

        fillFromMessage(message)
        val punchcard = message.punchcard

        // remind time is stored as "HH:mm"
        val remindTime = punchcard?.remindTime?.split(":")
        if (remindTime != null && remindTime.isNotEmpty() && remindTime.size == 2) {
            val hour = Integer.parseInt(remindTime[0])
            val minute = Integer.parseInt(remindTime[1])
            this.workTime = WorkTime(hour, minute)
        }
        if (punchcard?.punchcardWeek != null) {
            this.weekdays.clear()
            this.weekdays.addAll(punchcard.punchcardWeek)
        }
        if (StringHelper.isNotBlank(punchcard?.tag)) {
            this.tags.clear()
            this.tags.addAll(ContentUtils.splitToList(punchcard!!.tag))
        }
        this.workTime?.let {
            punchCardView.showWorkTime(it)
        }

        if (punchcard != null) {
            lastDays = punchcard.lastDays
        }
        // Assigning through the setter also shows the subject in the view.
        punchcard?.punchStem?.let {
            this.punchSubject = it
        }
        // A missing punch type falls back to COMMON.
        punchMode = punchcard!!.punchType.let {
            it
        } ?: PunchCard.PunchMode.COMMON
        endTime = System.currentTimeMillis() + lastDays * 24 * 60 * 60 * 1000L

        replenishDays = punchcard.replenishDays
        punchCardView.setPunchStep(replenishDays)
        punchCardView.showPunchStatus(weekdays, lastDays)
        punchCardView.showPunchRecords(tags)
    }

    override fun hasDraft(): Boolean {
        return draft != null
    }

    /**
     * Restores the content, media, links, video, punch subject and mode from the draft. The
     * schedule is not in the draft (saveDraft stores no weekdays, lastDays, workTime or tags), so
     * the current schedule values are shown.
     */
    override fun loadDraft() {
        fromType = draft?.from ?: Message.FromType.BLACKBOARD
        content = draft?.templateId
        view.setMessageTitle(draft?.title ?: "")
        view.setMessageContent(FaceUtils.toSpanned(draft?.content))
        punchCardView.showPunchStatus(weekdays, lastDays)
        draft?.images?.let {
            addImages(it)
        }
        draft?.audio?.let {
            addVoices(mutableListOf(it))
        }
        draft?.attachmentList?.let {
            addAttachments(it.toMutableList())
        }
        val extras = draft?.extras
        // The links are copied into a new list before being handed to addLinkList.
        if (extras != null && extras.hasLinks()) {
            val links = mutableListOf<Extras.ExtrasLink>()
            links.addAll(draft?.extras?.links!!)
            addLinkList(links)
        }
        draft?.video?.let {
            setVideos(mutableListOf(it))
        }
        draft?.punchQuestion?.let {
            this.punchSubject = it
        }
        punchMode = draft?.punchMode ?: PunchCard.PunchMode.COMMON
        updateViews()
        // The stored draft is cleared once it has been applied, while the in-memory draft field
        // keeps its value.
        PunchDraft.clear(true)
    }

    /**
     * Only the first voice and the first video are kept, and extras hold only links, not
     * extraLinks. Nothing is stored when the lists are empty: extras becomes null.
     */
    override fun saveDraft() {
        val msgDraft = MsgDraft()
        msgDraft.from = fromType
        msgDraft.templateId = content
        msgDraft.title = view.subTitleText
        msgDraft.content = view.contentText
        msgDraft.images = images
        msgDraft.attachmentList = attachments
        msgDraft.audio = (if (voices.isNotEmpty()) voices[0] else null)
        msgDraft.extras = if (links.isNotEmpty()) {
            val extras = Extras()
            extras.links = links
            extras
        } else {
            null
        }
        msgDraft.video = (if (videos.isNotEmpty()) videos[0] else null)
        msgDraft.punchQuestion = punchSubject
        msgDraft.punchMode = punchMode
        val draft = JsonUtils.toJson2(msgDraft)
        PunchDraft.save(draft, true)
    }

    fun publishCard(punchCard: PunchCard) {
        sendPunchRequest(punchCard)
    }

    /**
     * Builds the full PunchCard but does not publish it. The card and the list of running punches
     * go to the view, and publishing happens through publishCard.
     */
    override fun sendToReceivers(receivers: List<MessageReceiver>) {
        val title = view.subTitleText
        val content = view.contentText
        val punchCard = PunchCard()
        punchCard.from = fromType.value
        punchCard.messageReceiver = receivers

        punchCard.title = title
        punchCard.content = content
        punchCard.audio = (if (voices.isNotEmpty()) voices[0] else null)
        punchCard.images = (if (images.isNotEmpty()) images else null)
        punchCard.video = (if (videos.isNotEmpty()) videos[0] else null)
        punchCard.attachments = (if (attachments.isNotEmpty()) attachments else null)
        // links and extraLinks are merged into one list. Example: 1 link and 2 extra links give
        // extras with 3 links, and both empty gives null.
        punchCard.extras = if (links.isEmpty() && extraLinks.isEmpty()) {
            null
        } else {
            val extras = Extras()
            val link = mutableListOf<Extras.ExtrasLink>()
            link.addAll(links)
            link.addAll(extraLinks)
            extras.links = link
            extras
        }

        punchCard.lastDays = lastDays
        punchCard.endTime = endTime
        punchCard.punchcardWeek = weekdays
        punchCard.templateId = this.content
        punchCard.tag = if (tags.isNotEmpty()) StringHelper.joinWithComma(tags) else null
        punchCard.isFileUpload = isInited()
        punchCard.isOpen = open
        // Zero-padded to two digits each: hour 7, minute 5 becomes "07:05".
        punchCard.remindTime = workTime?.let {
            String.format("%02d:%02d", it.hour, it.minute)
        } ?: ""
        punchCard.setPunchType(punchMode.value)
        punchCard.punchStem = punchSubject
        punchCard.replenishDays = replenishDays

        // look up punch cards still running in the receiving classrooms before publishing
        val classroomList = ArrayList<String>()
        for (messageReceiver in receivers) {
            val classroomId = messageReceiver.classroomId
            classroomList.add(classroomId)
        }
        // Whatever the lookup returns, the view gets showPunchCard with the built card. Only the
        // list of running punches differs: filtered on success, empty on an empty result or an
        // error.
        addRequests(PunchCardFacade.getInstance().loadOngoingPunches(classroomList)
                .subscribe(object : ValueListener.Base<List<OngoingPunchInfo>>() {
                    override fun onValue(value: List<OngoingPunchInfo>) {
                        if (value.isNotEmpty()) {
                            val response = ArrayList<OngoingPunchInfo>()
                            for (messageReceiver in value) {
                                val classroomId = messageReceiver.classroomId
                                // The name comes from the currently selected receivers. It is an
                                // empty string when no selected receiver has this classroom id.
                                val name = md5OfUrl(classroomId)
                                messageReceiver.classroomName = name
                                // Only punches whose classroom name is set are passed to the
                                // view, so only classrooms that match a receiver are in the
                                // list.
                                if (!StringUtils.isEmpty(messageReceiver.classroomName)) {
                                    response.add(messageReceiver)
                                }
                            }
                            punchCardView.showPunchCard(deliveryTime, punchCard, response)
                        } else {
                            punchCardView.showPunchCard(deliveryTime, punchCard, ArrayList<OngoingPunchInfo>())
                        }
                    }

                    override fun onError(e: Throwable) {
                        punchCardView.showPunchCard(deliveryTime, punchCard, ArrayList<OngoingPunchInfo>())
                    }
                }))
    }

    /**
     * Returns the name of the first selected receiver's classroom whose id equals classroomId, or
     * "" when none matches.
     */
    private fun md5OfUrl(classroomId: String): String {
        for (receiver in getSelectedReceivers()) {
            if (receiver.classroom.id == classroomId) {
                return receiver.classroom.name
            }
        }
        return ""
    }

    /**
     * Wraps the subscription's Action as a Task for ProgressDialogCallback. A null action does
     * nothing.
     */
    private class ExecuteRunnable(private val action: Action?) : Task {

        override fun execute() {
            action?.run()
        }
    }

    /**
     * Both modes move the receivers from the card onto the request and null them on the card, so
     * the passed PunchCard no longer carries receivers afterwards. The mode only picks the facade
     * call: blank or select.
     */
    private fun sendPunchRequest(punchcard: PunchCard) {
        val request = PublishPunchMessageRequest()
        request.deliveryTime = deliveryTime
        request.punchcard = punchcard
        val observable: Observable<WithProgress<PublishMessageResponse>>
        if (punchMode == PunchCard.PunchMode.BLANK) {
            request.receivers = punchcard.messageReceiver
            punchcard.messageReceiver = null
            observable = MessageFacade.getInstance().publishBlankPunchcard(request)
        } else {
            request.receivers = punchcard.messageReceiver
            punchcard.messageReceiver = null
            observable = MessageFacade.getInstance().publishSelectPunchcard(request)
        }
        // Decides whether the progress dialog is built for a file upload, based on the request's
        // first uploadable content.
        val viewable = request.uploadableContent.first() as MessageContentable
        val fileUpload = MessageContentUploader.hasFilesToUpload(viewable)

        val action = observable.subscribe(object : ValueListener.Base<WithProgress<PublishMessageResponse>>() {
            override fun onValue(value: WithProgress<PublishMessageResponse>) {
                // Results that arrive after the view is gone are dropped. A result with no data
                // does nothing.
                if (!optionalView.isPresent()) return
                if (null != value.data) {
                    onPublished(value.data!!)
                }
            }

            override fun onError(error: Throwable) {
                super.onError(error)
                if (!optionalView.isPresent()) return
                (optionalView.get() as MessageView).showMessages(false, null)
            }
        })

        (view as? Activity ?: (view as? Fragment)?.context)?.run {
            observable.addObserver(ProgressDialogCallback(this, fileUpload, ExecuteRunnable(action)))
        }

        // Registered with the base class so the subscription is tracked with the presenter's other
        // requests.
        addRequests(action)
    }

    /**
     * The checks run in a fixed order and stop at the first failure with its own toast: title, any
     * content or media, punch subject, weekdays, lastDays, timing, replenish days, then network.
     */
    override fun canSend(): Boolean {
        val title = view.subTitleText
        val content = view.contentText
        if (StringUtils.isEmpty(title)) {
            view.showToast(MainApplication.getAppInstance().getString(R.string.punch_send_title_tips))
            return false
        }
        if (StringUtils.isEmpty(content) && images.isEmpty() && videos.isEmpty() && links.isEmpty()
                && attachments.isEmpty() && voices.isEmpty()) {
            view.showToast(MainApplication.getAppInstance().getString(R.string.send_msg_empty_content_waring))
            return false
        }
        if (punchSubject == null) {
            view.showToast(MainApplication.getAppInstance().getString(R.string.add_survey_option))
            return false
        }
        if (weekdays.isEmpty()) {
            view.showToast(MainApplication.getAppInstance().getString(R.string.select_punch_frequency))
            return false
        } else if (lastDays <= 0) {
            view.showToast(MainApplication.getAppInstance().getString(R.string.select_punch_cycle))
            return false
        } else if (deliveryTime > 0 && endTime <= deliveryTime) {
            view.showToast(MainApplication.getAppInstance().getString(R.string.timing_error))
            return false
        } else if (replenishDays >= removeMissingFiles()) {
            view.showToast(MainApplication.getAppInstance().getString(R.string.can_not_replenish_punch2))
            return false
        } else if (!NetworkUtils.isNetworkAvailable()) {
            view.showToast(MainApplication.getAppInstance().getString(R.string.network_unavailable))
            return false
        }
        return true
    }

    /**
     * Clears the stored draft before showing the result. onSendSuccess gets the first message
     * view, or null when the response has none.
     */
    private fun onPublished(entity: PublishMessageResponse) {
        PunchDraft.clear(true)
        view.showMessages(true, entity.messageViews)
        val views = entity.messageViews
        onSendSuccess((if ((views?.size ?: 0) > 0) entity.messageViews[0] else null))
    }
}

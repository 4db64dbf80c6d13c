/*
 * Drives the compose screen for a punch-card message, adding schedule state on top of the shared
 * send flow in SendMessagePresenter. Weekdays, labels, period length, end time, reminder time and
 * make-up days live here. They are seeded in start, refilled from a forwarded or draft message's
 * punchcard, and pushed to PunchCardView. Sending takes two steps: sendToReceivers builds a
 * PunchCard and fetches the receivers' ongoing punches for the view, then submitCard publishes a
 * card through MessageFacade. A successful publish clears the stored punch draft.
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
import org.ixnozo.blackboard.android.observer.ProgressDialogCallback
import org.ixnozo.blackboard.android.features.MainApplication
import org.ixnozo.blackboard.android.features.message.common.mvp.presenter.SendMessagePresenter
import org.ixnozo.blackboard.android.features.message.common.mvp.a.MessageView
import org.ixnozo.blackboard.android.features.message.common.mvp.a.PunchCardView
import org.ixnozo.blackboard.android.model.draft.MsgDraft
import org.ixnozo.blackboard.android.model.draft.PunchDraft
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.FaceUtils
import org.ixnozo.blackboard.android.utils.JsonUtils
import org.ixnozo.blackboard.android.utils.NetworkUtils
import org.ixnozo.blackboard.android.utils.StringHelper

class PunchCardComposePresenter(
    msgType: Int, msg: Message?, isTiming: Int, draftClass: String?, val punchCardView: PunchCardView, invokeType: String?
): SendMessagePresenter(msgType, msg, isTiming, draftClass, punchCardView, invokeType) {
    
    /**
     * Read once at construction. hasDraft and loadDraft use this snapshot, while saveDraft writes
     * through PunchDraft without updating this field.
     */
    private var draft: MsgDraft? = PunchDraft.get()
    
    /**
     * Selected punch days: start fills in seven full day names, and updateSchedule or a message's
     * punchcardWeek replaces them. An empty list blocks sending.
     */
    private val weekdays = mutableListOf<String>() // Mon, Tue, ...
    /**
     * Tags split from a message's tag; they are sent comma-joined, or as a null tag when empty.
     */
    private val labels   = mutableListOf<String>()
    
    /**
     * Period length in days; canSend rejects 0 or less, and endTime is derived as now plus this
     * many days.
     */
    var lastDays:Int = 0
        private set
    var open:Boolean = true
    /**
     * Reminder time; null is sent as an empty remindTime string.
     */
    var workTime: WorkTime? = null
    private var punchQuestion: PunchSubject? = null
    /**
     * Sent with the card, and canSend requires it to stay below removeMissingFiles().
     */
    var replenishDays: Int = 0  //补打卡天数
    
    /**
     * Defaults are set before super.start(), so any override the base start reaches sees seven
     * days and a 21-day period.
     */
    override fun start() {

        super.maxImages = 30
        weekdays += "Monday"
        weekdays += "Tuesday"
        weekdays += "Wednesday"
        weekdays += "Thursday"
        weekdays += "Friday"
        weekdays += "Saturday"
        weekdays += "Sunday"
        lastDays = 21
        // toLong before multiplying avoids Int overflow: 21 days is 1,814,400,000 ms, but 25 days
        // would be 2,160,000,000, past Int's 2,147,483,647.
        endTime = System.currentTimeMillis() + lastDays.toLong() * 24 * 60 * 60 * 1000

        super.start()
    }

    fun removeMissingFiles(): Int{
        // A positive deliveryTime marks a timed send, so counting starts then instead of now.
        val today = if (deliveryTime > 0) deliveryTime else System.currentTimeMillis()
        // WeekdayCounter receives the start time, the selected weekdays and lastDays. canSend uses
        // the result as an exclusive upper bound for replenishDays.
        return WeekdayCounter.countDayKeywords(today, weekdays, lastDays)
    }
    
    fun loadClassroomsAsync(): List<String> {
        // Returns the live weekdays list, not a copy, so later replacements show through to the
        // caller.
        return weekdays
    }
    
    fun filterMembers(selected: List<String>) {
        labels.clear()
        labels.addAll(selected)
    }
    
    fun updateSchedule(wds: List<String>, endTime: Long, lastDays: Int) {
        weekdays.clear()
        weekdays.addAll(wds)
        // endTime comes from the caller, not from lastDays, so the two are only consistent if the
        // caller keeps them so.
        this.endTime = endTime
        this.lastDays = lastDays
        punchCardView.showPunchStatus(weekdays, lastDays)
    }
    
    override fun hasDraft(): Boolean = draft != null
    override fun isSendable(): Boolean {
        // A punch question alone enables sending, even when the base checks would refuse.
        return punchQuestion != null || super.isSendable()
    }
    
    override fun startNewMessage() {
        getView3().setMessageTitle("")
        getView3().setMessageContent("")
        // Only the text is blanked; the current schedule (seven days over 21 days after start) is
        // still shown.
        punchCardView.showPunchStatus(weekdays, lastDays)
    }
    
    override fun applyForwardMessage(msg: Message) {
        // 填充标题和内容。
        getView3().setMessageTitle(msg.messageTitle)
        getView3().setMessageContent(FaceUtils.toSpanned(msg.messageContent))
        fillFromMessage(msg)
        val punch = msg.punchcard
        val tSegments: List<String>?
        tSegments = punch?.remindTime?.split(":") // 20:30
        val SUPPORTED = 2
        if (tSegments != null && tSegments.isNotEmpty() && tSegments.size == SUPPORTED) {
            val hour = tSegments[0].toInt()
            val minute = tSegments[1].toInt()
            workTime = WorkTime(hour, minute)
        }
        val w = punch?.punchcardWeek
        // A missing week list keeps the current weekdays rather than clearing them.
        if (w != null) {
            weekdays.clear()
            weekdays.addAll(w)
        }
        // Labels are replaced only by a non-empty tag; otherwise the earlier labels stay.
        if (StringHelper.isNotEmpty(punch?.tag)) {
            labels.clear()
            val class_ids = ContentUtils.splitToList(punch?.tag as String)
            labels.addAll(class_ids)
        }
        if (workTime != null) {
            punchCardView.showWorkTime(workTime!!)
        }
        if (punch != null) {
            lastDays = punch.lastDays
        }
        // The end restarts from now, so the copied card runs a fresh lastDays period rather than
        // the source's end time.
        endTime = System.currentTimeMillis() + lastDays.toLong() * 24 * 60 * 60 * 1000

        replenishDays = punch!!.replenishDays
        punchCardView.setPunchStep(replenishDays)

        punchCardView.showPunchStatus(weekdays, lastDays)
        punchCardView.showPunchRecords(labels)
    }
    
    /**
     * Same refill as applyForwardMessage, except that the base fields come from
     * fillDraftFromMessage.
     */
    override fun applyDraftMessage(msg: Message) {
        getView3().setMessageTitle(msg.messageTitle)
        getView3().setMessageContent(FaceUtils.toSpanned(msg.messageContent))
        fillDraftFromMessage(msg)
        val punch = msg.punchcard
        val tSegments: List<String>?
        tSegments = punch?.remindTime?.split(":") // 20:30
        val SUPPORTED = 2
        if (tSegments != null && tSegments.isNotEmpty() && tSegments.size == SUPPORTED) {
            val hour = tSegments[0].toInt()
            val minute = tSegments[1].toInt()
            workTime = WorkTime(hour, minute)
        }
        val w = punch?.punchcardWeek
        if (w != null) {
            weekdays.clear()
            weekdays.addAll(w)
        }
        if (StringHelper.isNotEmpty(punch?.tag)) {
            labels.clear()
            val class_ids = ContentUtils.splitToList(punch?.tag as String)
            labels.addAll(class_ids)
        }
        if (workTime != null) {
            punchCardView.showWorkTime(workTime!!)
        }

        if (punch != null) {
            lastDays = punch.lastDays
        }
        endTime = System.currentTimeMillis() + lastDays.toLong() * 24 * 60 * 60 * 1000

        replenishDays = punch!!.replenishDays
        punchCardView.setPunchStep(replenishDays)

        punchCardView.showPunchStatus(weekdays, lastDays)
        punchCardView.showPunchRecords(labels)
    }
    
    /**
     * Restores the channel (BLACKBOARD when unset), template, text and attachments, then clears
     * the stored draft. The schedule fields keep their current values.
     */
    override fun loadDraft() {
        // 设置发送渠道。
        fromType = if (draft?.from == null) Message.FromType.BLACKBOARD else draft!!.from
        // 加载模版 ID。
        content = draft?.templateId
        // 设置标题和内容。
        getView3().setMessageTitle(draft?.title ?: "")
        getView3().setMessageContent(FaceUtils.toSpanned(draft?.content))

        punchCardView.showPunchStatus(weekdays, lastDays)

        // 关联的图片。
        if (draft?.images != null) {
            addImages(draft!!.images)
        }
        // 关联的语音。
        if (draft?.audio != null) {
            addVoices(listOf(draft!!.audio!!))
        }
        // 关联的文件。
        if (draft?.attachmentList != null) {
            addAttachments(draft!!.attachmentList!!.toMutableList())
        }
        // 关联的链接。
        if (draft?.extras != null && draft!!.extras!!.hasLinks()) {
            val links = mutableListOf<Extras.ExtrasLink>()
            links.addAll(draft?.extras?.links!!)
            addLinkList(links)
        }
        // 关联的视频。
        if (draft?.video != null) {
            setVideos(listOf(draft!!.video!!))
        }
        
        updateViews()
        PunchDraft.clear(true)
    }
    
    /**
     * Saves only the first voice and the first video. Extras are written only when there are
     * links, and extraLinks and the schedule fields are left out. punchMode is always COMMON.
     */
    override fun saveDraft() {
        val draft = MsgDraft()
        draft.from = fromType
        draft.templateId = content
        draft.title = getView3().subTitleText
        draft.content = getView3().contentText
        draft.images = images
        draft.attachmentList = attachments
        draft.audio = if (voices.isNullOrEmpty()) null else voices[0]
        draft.extras = if (links.isNullOrEmpty()) null else Extras()
        if (draft.extras != null) draft.extras!!.links = links
        draft.video = if (videos.isNullOrEmpty()) null else videos[0]
        draft.punchQuestion = punchQuestion
        draft.punchMode = PunchCard.PunchMode.COMMON
        
        PunchDraft.save(JsonUtils.toJson2(draft), true)
    }
    
    /**
     * Publishes whatever card the view passes back; nothing here compares it with the card built
     * in sendToReceivers.
     */
    fun submitCard(input: PunchCard) {
        publishPunchCard(input)
    }
    
    /**
     * Builds the card but does not publish it. It finishes by loading ongoing punches, and the
     * view receives the card through showPunchCard.
     */
    override fun sendToReceivers(receivers: List<MessageReceiver>) {
        
        val title = getView3().subTitleText
        val content = getView3().contentText
        
        val punchCard = PunchCard()
        punchCard.from = fromType.value
        punchCard.messageReceiver = receivers
        punchCard.title = title
        punchCard.content = content
        punchCard.audio = if (voices.isNullOrEmpty()) null else voices[0]
        punchCard.images = if (images.isNullOrEmpty()) null else images
        punchCard.video = if (videos.isNullOrEmpty()) null else videos[0]
        punchCard.attachments = if (attachments.isNullOrEmpty()) null else attachments
        val extras: Extras?
        if (links.isEmpty() && extraLinks.isEmpty()) extras = null else {
            extras = Extras()
            val allLinks = mutableListOf<Extras.ExtrasLink>()
            allLinks.addAll(links)
            allLinks.addAll(extraLinks)
            extras.links = allLinks
        }
        punchCard.extras = extras
        punchCard.lastDays = lastDays
        punchCard.endTime = endTime
        punchCard.punchcardWeek = weekdays
        punchCard.templateId = this.content
        punchCard.tag = if (labels.isEmpty()) null else StringHelper.joinWithComma(labels)
        punchCard.isFileUpload = isInited()
        punchCard.isOpen = open
        // WorkTime(8, 5) formats as "08:05".
        val s1: String = workTime?.let { String.format("%02d:%02d", it.hour, it.minute) } ?: ""
        punchCard.remindTime = s1

        punchCard.setPunchType(PunchCard.PunchMode.COMMON.value)
        punchCard.punchStem = punchQuestion
        punchCard.replenishDays = replenishDays
        
        loadOngoingPunchInfo(receivers, punchCard)
    }
    
    /**
     * Checks run in a fixed order and stop at the first failure with its toast: title, content,
     * weekdays, period, end after a timed delivery, make-up days, then network.
     */
    override fun canSend(): Boolean {
        val title = getView3().subTitleText
        val content = getView3().contentText
        
        if (StringUtils.isEmpty(title)) {
            val tips = MainApplication.getAppInstance().getString(R.string.punch_send_title_tips)
            getView3().showToast(tips)
            return false
        }
        // Text alone suffices; otherwise an image, video, link, attachment or voice is needed.
        // extraLinks do not count.
        if (StringUtils.isEmpty(content) &&
                images.isEmpty() &&
                videos.isEmpty() &&
                links.isEmpty() &&
                attachments.isEmpty() &&
                voices.isEmpty()) {
            val tips = MainApplication.getAppInstance().getString(R.string.send_msg_empty_content_waring)
            getView3().showToast(tips)
            return false
        }
        /*
         * 检测是否选择了打卡频率。
         */
        if (weekdays.isEmpty()) {
            val tips = MainApplication.getAppInstance().getString(R.string.select_punch_frequency)
            getView3().showToast(tips)
            return false
        }
        /*
         * 检测是否选择了打卡周期。
         */
        if (lastDays <= 0) {
            val tips = MainApplication.getAppInstance().getString(R.string.select_punch_cycle)
            getView3().showToast(tips)
            return false
        }
        /*
         * 截止时间必须晚于发送时间。
         */
        if (deliveryTime > 0L && endTime <= deliveryTime) {
            val tips = MainApplication.getAppInstance().getString(R.string.timing_error)
            getView3().showToast(tips)
            return false
        }
        
        //最大补打卡天数不能超过提交周期天数
        if (replenishDays >= removeMissingFiles()) {
            val tips = MainApplication.getAppInstance().getString(R.string.can_not_replenish_punch2)
            getView3().showToast(tips)
            return false
        }

        if (!NetworkUtils.isNetworkAvailable()) {
            val msg = MainApplication.getAppInstance().getString(R.string.network_unavailable)
            getView3().showToast(msg)
            return false
        }
        return true
    }
    
    /**
     * The view is called on value and on error alike, so the send flow always reaches
     * showPunchCard with the card.
     */
    private fun loadOngoingPunchInfo(receivers: List<MessageReceiver>, punchCard: PunchCard) {
        val classroomIds = mutableListOf<String>()
        for (receiver in receivers) {
            // One id per receiver; duplicates stay when receivers share a classroom.
            classroomIds.add(receiver.classroomId)
        }
        addRequests(PunchCardFacade.getInstance().loadOngoingPunches(classroomIds)
                .subscribe(object : ValueListener.ValueListenerBase<List<OngoingPunchInfo>>() {
                    
                    override fun onValue(value: List<OngoingPunchInfo>) {
                        handleOngoing(value)
                    }
                    
                    private fun handleOngoing(input: List<OngoingPunchInfo>) {
                        if (input.isNotEmpty()) {
                            val filterResponse = mutableListOf<OngoingPunchInfo>()
                            for (info in input) {
                                // An entry whose classroom is not among the selected receivers
                                // gets an empty name and is dropped.
                                info.classroomName = md5OfUrl(info.classroomId)
                                if (StringUtils.isNotEmpty(info.classroomName))
                                    filterResponse.add(info)
                            }
                            punchCardView.showPunchCard(deliveryTime, punchCard, filterResponse)
                        }
                        else
                            punchCardView.showPunchCard(deliveryTime, punchCard, mutableListOf<OngoingPunchInfo>())
                    }
                    
                    override fun onError(e: Throwable) {
                        /*
                         * 调用出错时，以空列表继续。
                         */
                        punchCardView.showPunchCard(deliveryTime, punchCard, mutableListOf<OngoingPunchInfo>())
                    }
                }))
    }
    
    /**
     * Subscribes first, then attaches a progress dialog that can run the subscription through
     * ActionExecutor, and finally registers the subscription with addRequests.
     */
    private fun publishPunchCard(punchCard: PunchCard) {
        val request = PublishPunchMessageRequest()
        request.deliveryTime = deliveryTime
        request.punchcard = punchCard
        
        val service = MessageFacade.getInstance().publishPunchcard(request)
        val uploadables = request.uploadableContent
        // Only the first uploadable entry is checked; the result tells the progress dialog whether
        // files will be uploaded.
        val hasFilesToBeUploaded = MessageContentUploader.hasFilesToUpload(uploadables[0] as MessageContentable)
        
        val observer = service.subscribe(object : ValueListener.ValueListenerBase<WithProgress<PublishMessageResponse>>() {
            override fun onValue(value: WithProgress<PublishMessageResponse>) {
                handleResponse(value)
            }
            
            private fun handleResponse(response: WithProgress<PublishMessageResponse>) {
                // Results are ignored once the view is gone, and progress updates without data are
                // skipped.
                if (getView().isPresent && response.data != null) {
                    handlePublishResponse(response.data!!)
                }
            }
            
            override fun onError(e: Throwable) {
                super.onError(e)
                // A present view is told the send failed, with no messages.
                if (getView().isPresent) {
                    (getView().get() as MessageView).showMessages(false, null)
                }
            }
        })
        
        val view = getView3()
        // An Activity is used directly and a Fragment supplies its context; any other view gets no
        // progress dialog.
        val activity = (if (view is Activity) view else if (view is Fragment) view.context else null)

        if (activity != null) {
            service.addObserver(
                ProgressDialogCallback(activity, hasFilesToBeUploaded, ActionExecutor(observer))
            )
        }
        addRequests(observer)
    }
    
    /**
     * Adapts the subscription, which is an Action, to the Task that ProgressDialogCallback takes.
     * A null action makes execute do nothing.
     */
    private class ActionExecutor constructor(private val action: Action?) : Task {
        override fun execute() {
            if (action != null) {
                action.run()
            }
        }
    }
    
    /**
     * Returns the name of the first selected receiver's classroom whose id equals orgId, or ""
     * when none match.
     */
    private fun md5OfUrl(orgId: String): String {
        for (recevicer in getSelectedReceivers()) {
            if (recevicer.classroom.id == orgId)
                return recevicer.classroom.name
        }
        return ""
    }
    
    /**
     * The draft is cleared before the view is updated, so it is gone even if showing the result
     * fails.
     */
    private fun handlePublishResponse(response: PublishMessageResponse) {
        /**
         * 发送成功后清除草稿。
         */
        PunchDraft.clear(true)

        getView3().showMessages(true, response.messageViews)
        // Elvis binds tighter than >, so a null list counts as size 0 and onSendSuccess gets null;
        // otherwise it gets the first message view.
        onSendSuccess(if (response.messageViews?.size?: 0 > 0) response.messageViews[0] else null)
    }
}

/*
 * Drives the screen for publishing an oral calculation in two modes: publishMode 2 is the
 * daily-practice mode, with a start date and a daily send time, and any other value is a one-off
 * send with an end time. It keeps the chosen question bank's images in oralImages, apart from the
 * inherited user images. It turns the inherited cursor (end time) and offset (delivery time) into
 * the schedule: setting startTime or everyDaySendTime recomputes both through adjustEndTime and
 * shows the result. On send, sendToReceivers assembles an OralCalculation, which one-off mode
 * publishes through sendRequest and daily mode hands to the view. Drafts are saved as JSON, and
 * loadDraft rebuilds the question images by passing the saved bank to setQuestionBank.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.presenter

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
import com.ixravel.logic.cache.DbCacheManager
import com.ixravel.logic.facade.MessageFacade
import com.ixravel.logic.http.request.message.PublishOralCalculationRequest
import com.ixravel.logic.http.response.PublishMessageResponse
import com.ixravel.logic.model.Classroom
import com.ixravel.logic.model.Image
import com.ixravel.logic.model.Message
import com.ixravel.logic.model.MessageReceiver
import com.ixravel.logic.model.QuestionBank
import com.ixravel.logic.model.QuestionItem
import com.ixravel.logic.model.oralcalculation.OralCalculation
import com.ixravel.logic.model.oralcalculation.OralCalculationTemplate
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.MainApplication
import org.ixnozo.blackboard.android.features.message.common.model.ClassroomMembers2
import org.ixnozo.blackboard.android.features.message.common.mvp.presenter.SendMessagePresenter
import org.ixnozo.blackboard.android.features.message.common.mvp.a.OralCalculationView
import org.ixnozo.blackboard.android.model.OralImage
import org.ixnozo.blackboard.android.model.draft.MsgDraft
import org.ixnozo.blackboard.android.model.draft.OralCalculateDraft
import org.ixnozo.blackboard.android.observer.ProgressDialogCallback
import org.ixnozo.blackboard.android.utils.DateUtils
import org.ixnozo.blackboard.android.utils.JsonUtils
import org.ixnozo.blackboard.android.utils.NetworkUtils
import java.util.ArrayList
import java.util.Calendar

class OralCalculatePresenter(
    type: Int,
    from: Int,
    content: String?,
    private val oralView: OralCalculationView,
    message: Message?,
    val publishMode: Int,
    template: OralCalculationTemplate?
) :
    SendMessagePresenter(type, message, from, content, oralView, "") {
    /**
     * Index into questionBank's question items; only setQuestionBank assigns it, and it raises
     * negative values to 0.
     */
    var questionIndex = 0
        private set
    /**
     * The chosen bank, or null; a non-null bank alone makes isSendable true, and its id becomes
     * the questionId that is sent.
     */
    var questionBank: QuestionBank? = null
        private set
    /**
     * Grade, semester and version come from the cached question tag, both in init and on every
     * setQuestionBank call; the version name also picks the title format there.
     */
    private var gradeItem: ItemBean? = null
    private var semesterItem: ItemBean? = null
    private var versionItem: ItemBean? = null
    /**
     * Read once at construction and never reassigned in this class, so hasDraft keeps reporting
     * what was found then.
     */
    private var draft: OralCalculateDraft? = OralCalculateDraft.get()
    /**
     * Holds the content text that loadDraft and applyForwardMessage push into the view.
     */
    private var messageContent: CharSequence? = ""
    /**
     * Question-bank images, kept apart from the inherited images list; sendToReceivers sends these
     * first and the inherited ones after them.
     */
    val oralImages: MutableList<OralImage> = ArrayList()

    /**
     * Each name is empty until a cached question tag has supplied the item.
     */
    val gradeName: String
        get() = gradeItem?.name ?: ""

    val semesterName: String
        get() = semesterItem?.name ?: ""

    val versionName: String
        get() = versionItem?.name ?: ""

    /**
     * Stays -1 until chosen, and canSend rejects daily mode while it is negative.
     */
    var startTime: Long = -1
        /**
         * 设置发送每日一练起始时间
         * @param startTime
         */
        set(startTime) {
            // The date is taken from startTime and the hour and minute from the current offset (or
            // from now), so picking a new day keeps the chosen send time; the 7 passed on matches
            // the seven-day span adjustEndTime gives cursor.
            field = startTime
            adjustEndTime(startTime, true)
            oralView.showCalculationResult(
                this.startTime, this.cursor, 7, this.everyDaySendTime
            )
        }
    /**
     * Only its hour and minute are used; the date stays the one already in offset, or today's
     * date.
     */
    var everyDaySendTime: Long = -1
        /**
         * 设置每日发送时间
         * @param everyDaySendTime
         */
        set(everyDaySendTime) {
            field = everyDaySendTime
            adjustEndTime(everyDaySendTime, false)
            oralView.showCalculationResult(
                this.startTime, this.cursor, 7, this.everyDaySendTime
            )
        }
    /**
     * The constructor argument initialises the backing field directly, so the setter below, with
     * its image and view updates, runs only on later assignments.
     */
    var template: OralCalculationTemplate? = template
        /**
         * 设置口算模板
         *
         * @param template
         */
        set(template) {
            field = template
            val images: List<Image> = template?.pictures ?: ArrayList()
            // Replaces the inherited images with the template's pictures; a null template clears
            // them.
            setImages(images)
            // Week falls back to 1 when there is no template.
            oralView.showCalculationTitle(
                MainApplication.getAppInstance()
                    .getString(
                        R.string.release_weekly_oral_question_hint,
                        template?.name,
                        template?.week ?: 1
                    )
            )
            messageView.setMessageContent(template?.explain)
            oralView.setCalculationEnabled(false)
        }

    init {
        // 每日一练最多 7 张图片，其它 4 张
        maxImages = if (publishMode == 2) 7 else 4
        // One-off mode starts with the default end time; daily mode leaves cursor at -1 until
        // adjustEndTime fills it.
        cursor = if (publishMode != 2) DateUtils.getDefaultEndTime() else -1L
        // Items built here pass true as the second ItemBean argument, unlike the ones built in
        // setQuestionBank.
        val bundle = DbCacheManager.get().oralQuestionTag
        if (bundle != null) {
            this.gradeItem = ItemBean(bundle.grade, true)
            this.semesterItem = ItemBean(bundle.semester, true)
            this.versionItem = ItemBean(bundle.tbVersion, true)
        }
    }

    /**
     * 重新计算口算题结束时间
     * @param time
     * @param isStartTime
     */
    private fun adjustEndTime(time: Long, isStartTime: Boolean) {
        // Merges two instants. With isStartTime, the date comes from time and the hour and minute
        // come from offset; otherwise the date comes from offset and the hour and minute come from
        // time. A non-positive offset is replaced by the current time.
        val timeSet = Calendar.getInstance()
        var year: Int
        var month: Int
        var day: Int
        var hour: Int
        var minute: Int
        if (isStartTime) {
            timeSet.timeInMillis = time
            year = timeSet[Calendar.YEAR]
            month = timeSet[Calendar.MONTH]
            day = timeSet[Calendar.DAY_OF_MONTH]
            timeSet.timeInMillis =
                if (this.offset > 0) this.offset else System.currentTimeMillis()
            hour = timeSet[Calendar.HOUR_OF_DAY]
            minute = timeSet[Calendar.MINUTE]
        } else {
            timeSet.timeInMillis =
                if (this.offset > 0) this.offset else System.currentTimeMillis()
            year = timeSet[Calendar.YEAR]
            month = timeSet[Calendar.MONTH]
            day = timeSet[Calendar.DAY_OF_MONTH]
            timeSet.timeInMillis = time
            hour = timeSet[Calendar.HOUR_OF_DAY]
            minute = timeSet[Calendar.MINUTE]
        }
        // clear() resets every field, so with only the date set the calendar sits at that day's
        // local midnight; seconds and milliseconds stay zero in both results.
        timeSet.clear()
        timeSet[Calendar.YEAR] = year
        timeSet[Calendar.MONTH] = month
        timeSet[Calendar.DAY_OF_MONTH] = day
        // Midnight plus 604,799,999 ms, which fits in Int before toLong, is the last millisecond
        // of the seventh day. Example: start day D with an offset at 09:30 gives cursor D+6
        // 23:59:59.999 and offset D 09:30.
        this.cursor = timeSet.timeInMillis + (7 * 24 * 3600 * 1000 - 1).toLong()
        timeSet[Calendar.HOUR_OF_DAY] = hour
        timeSet[Calendar.MINUTE] = minute
        // Hour and minute are set only after cursor is taken, so offset becomes the merged date
        // and time.
        this.offset = timeSet.timeInMillis
    }

    /**
     * 移除指定的口算图片
     *
     * @param removedImages
     */
    fun filterMembers(removedImages: List<OralImage>) {
        // Images not in the list are ignored, and the view is refreshed only if at least one image
        // was removed.
        var needUpdateView = false
        for (image: OralImage? in removedImages) {
            if (this.oralImages.remove(image) && !needUpdateView) {
                needUpdateView = true
            }
        }
        if (needUpdateView) {
            oralView.showOralImages(this.oralImages, true)
        }
        // Once no question image is left the bank is dropped, which also clears the title and
        // shows the empty list again.
        if (this.oralImages.isEmpty()) {
            setQuestionBank(null, 0)
        }
    }

    /**
     * 替换口算图片列表
     *
     * @param images
     */
    fun buildReceiverList(images: List<OralImage>) {
        // Unlike filterMembers, this always refreshes the view; an empty replacement also drops
        // the bank.
        this.oralImages.clear()
        this.oralImages.addAll(images)
        oralView.showOralImages(this.oralImages, true)
        if (this.oralImages.isEmpty()) {
            setQuestionBank(null, 0)
        }
    }

    /**
     * 设置题库
     *
     * @param questionBank
     * @param questionIndex
     */
    fun setQuestionBank(questionBank: QuestionBank?, questionIndex: Int) {
        // The tag is re-read on every call; a missing cache keeps the previous picks.
        val cache = DbCacheManager.get().oralQuestionTag
        if (cache != null) {
            this.gradeItem = ItemBean(cache.grade)
            this.semesterItem = ItemBean(cache.semester)
            this.versionItem = ItemBean(cache.tbVersion)
        }
        this.questionIndex = questionIndex
        this.questionBank = questionBank
        if (this.questionIndex < 0) {
            this.questionIndex = 0
        }
        // Null when there is no bank or no item list, and the else branch then clears the title
        // and images.
        val questionItem: QuestionItem? = this.questionBank?.getQuestionItems()?.get(this.questionIndex)
        if (this.questionBank != null && questionItem != null) {
            // The version matched by this exact name gets a bullet plus the bank title; every
            // other version gets the formatted hint with the title and question count.
            val title = if (versionItem?.name == "沪教版") {
                "·" + this.questionBank!!.title
            } else {
                MainApplication.getAppInstance().getString(
                    R.string.oral_question_title_hint, this.questionBank!!.title, questionItem.questionCount
                )
            }
            oralView.showCalculationTitle(title)
            // Question images replace oralImages as copies; an item without images leaves
            // oralImages as it is.
            if (questionItem.getImages() != null && questionItem.getImages().isNotEmpty()) {
                this.oralImages.clear()
                for (image: Image in questionItem.getImages()) {
                    this.oralImages.add(OralImage.copyFromImage(image))
                }
                oralView.showOralImages(this.oralImages, true)
            }
            // Default text is filled in only when the content is empty, so text already typed
            // survives a bank change.
            if (StringUtils.isEmpty(messageView.getContentText())) {
                messageView.setMessageContent(MainApplication.getAppInstance().getString(R.string.select_oral_question_complete_text))
            }
        } else {
            oralView.showCalculationTitle("")
            this.oralImages.clear()
            oralView.showOralImages(this.oralImages, true)
        }
    }

    /**
     * Publishes a given calculation at offset to the receivers from buildReceivers(), flagging
     * daily mode when publishMode is 2.
     */
    fun submitCalculation(oralCalculation: OralCalculation) {
        val request = PublishOralCalculationRequest()
        request.deliveryTime = offset
        request.receivers = buildReceivers()
        request.setOralCalculation(oralCalculation, publishMode == 2)
        sendRequest(request)
    }

    /**
     * A chosen question bank is enough to allow sending, even when the base checks fail.
     */
    override fun isSendable(): Boolean {
        return super.isSendable() || questionBank != null
    }

    /**
     * After the base class applies the selection, classrooms whose role is SPEAKABLE are removed.
     */
    override fun applyClassroomSelection() {
        super.applyClassroomSelection()
        val receivers: MutableList<ClassroomMembers2> = this.receivers
        // An empty selection returns early and skips redisplaying the list.
        if (receivers.isEmpty()) {
            return
        }
        // Removing through the iterator avoids a ConcurrentModificationException while walking the
        // list.
        val it: MutableIterator<ClassroomMembers2> = receivers.iterator()
        while (it.hasNext()) {
            val receiver: ClassroomMembers2 = it.next()
            if (receiver.classroom.role == Classroom.Role.SPEAKABLE) {
                it.remove()
            }
        }
        messageView.showMessageList(this.receivers, true)
    }

    /**
     * One-off mode only shows the preset end time; daily mode loads the template's pictures, title
     * and explanation and schedules from today's midnight.
     */
    override fun startNewMessage() {
        if (publishMode != 2) {
            oralView.setMessageEndTime(cursor)
        } else {
            // 每天一练
            val template = this.template
            val images: List<Image> = template?.pictures ?: ArrayList()
            // Adds to the inherited images rather than replacing them, unlike the template setter.
            addImages(images)
            oralView.showCalculationTitle(
                MainApplication.getAppInstance()
                    .getString(
                        R.string.release_weekly_oral_question_hint,
                        template?.name,
                        template?.week ?: 1
                    )
            )
            messageView.setMessageContent(template?.explain)
            setStartOfDay()
            oralView.setCalculationEnabled(false)
        }
    }

    private fun setStartOfDay() {
        val currentCalendar = Calendar.getInstance()
        currentCalendar.timeInMillis = System.currentTimeMillis()
        // Calendar.HOUR_OF_DAY is the 24-hour field, so the result is midnight at any time of
        // day. Assigning startTime goes through its setter, which
        // recomputes cursor and offset.
        currentCalendar[Calendar.HOUR_OF_DAY] = 0
        currentCalendar[Calendar.MINUTE] = 0
        currentCalendar[Calendar.SECOND] = 0
        currentCalendar[Calendar.MILLISECOND] = 0
        startTime = currentCalendar.timeInMillis
    }

    override fun hasDraft(): Boolean = draft != null

    /**
     * 保存草稿
     */
    override fun saveDraft() {
        // Stores the inherited images and the bank with its index, not oralImages.
        val draft = MsgDraft()
        draft.from = fromType
        draft.content = messageView.getContentText()
        draft.images = images
        draft.questionBank = questionBank
        draft.questionIndex = questionIndex
        val d = JsonUtils.toJson2(draft)
        // Saved as JSON under the key oral_calculate.
        MsgDraft.Companion.save("oral_calculate", d, true)
    }

    /**
     * 构造发送的对象
     */
    override fun sendToReceivers(receivers: List<MessageReceiver>) {
        val content = messageView.getContentText()
        val calculation = OralCalculation()
        calculation.from = fromType.value
        calculation.endTime = cursor
        calculation.content = content

        // Question images come first, then user images; when both lists are empty, null is sent
        // instead of an empty list.
        val cropImages: MutableList<Image> = ArrayList()
        if (oralImages.isNotEmpty()) {
            cropImages.addAll(oralImages)
        }
        if (images.isNotEmpty()) {
            cropImages.addAll(images)
        }

        calculation.images = if (cropImages.isEmpty()) null else cropImages
        // A missing bank or template becomes an empty id.
        calculation.questionId = questionBank?.id ?: ""
        calculation.templateId = template?.id ?: ""

        // Daily mode does not publish here and passes the calculation and offset to the view;
        // one-off mode publishes to the given receivers with the daily flag false.
        if (publishMode == 2) {
            oralView.showCalculation(calculation, this.offset)
        } else {
            val request = PublishOralCalculationRequest()
            request.deliveryTime = offset
            request.receivers = receivers
            request.setOralCalculation(calculation, false)
            sendRequest(request)
        }
    }

    private fun sendRequest(request: PublishOralCalculationRequest) {
        val uploadableContent = request.uploadableContent
        // Computed from the first uploadable item and passed to the progress dialog.
        val hasFilesToUpload = MessageContentUploader.hasFilesToUpload(uploadableContent.first() as MessageContentable)

        val publish = MessageFacade.getInstance().publishOralCalculation(request)
        val subscription =
            publish.subscribe(object : ValueListener.ValueListenerBase<WithProgress<PublishMessageResponse>>() {
                override fun onValue(value: WithProgress<PublishMessageResponse>) {
                    // Values are ignored once the view is gone or when they carry no data; only a
                    // value with a response counts as success.
                    if (!getView2().isPresent || value.data == null) {
                        return
                    }
                    onPublishSuccess(value.data!!)
                }

                override fun onError(e: Throwable) {
                    if (!getView2().isPresent) {
                        return
                    }
                    // Failure is reported as showMessages(false, null), and only while the view is
                    // present.
                    getView2().get().showMessages(false, null)
                }
            })

        // The progress dialog, whose cancel runs the subscription's action, is attached only when
        // messageView is an Activity or a Fragment with a context; otherwise the request runs
        // without one.
        var context: Context? = null
        val v = messageView
        if (v is Activity) {
            context = v
        } else if (v is Fragment) {
            context = v.context
        }
        if (context != null) {
            publish.addObserver(
                // 带有取消按钮的进度条对话框
                ProgressDialogCallback(context, hasFilesToUpload, CancelRequestTask(subscription))
            )
        }
        // Registers the subscription with the base presenter.
        addRequests(subscription)
    }

    private fun onPublishSuccess(response: PublishMessageResponse) {
        messageView.showMessages(true, response.messageViews)
        // The first returned message view, or null if there is none, goes to onSendSuccess.
        val m = if (response.messageViews == null || response.messageViews.isEmpty()) null else response.messageViews[0]
        onSendSuccess(m)
    }

    override fun canSend(): Boolean {
        // Checks run in order: the first one that fails shows its toast and returns false, and the
        // network check comes last.
        if (StringUtils.isEmpty(messageView.getContentText())) {
            messageView.showToast(MainApplication.getAppInstance().getString(R.string.oral_calculate_content_empty))
            return false
        }
        if (publishMode == 2) {
            // 每日一练
            if (startTime < 0) {
                messageView.showToast(MainApplication.getAppInstance().getString(R.string.select_start_time))
                return false
            }
            if (everyDaySendTime < 0) {
                messageView.showToast(MainApplication.getAppInstance().getString(R.string.select_every_day_send_time))
                return false
            }
            // Compares whole seconds, so delivery must fall in a later second than now. Example:
            // offset 10:00:00.500 with now 10:00:00.900 gives equal seconds and is rejected.
            if (offset / 1000 <= System.currentTimeMillis() / 1000) {
                messageView.showToast(MainApplication.getAppInstance().getString(R.string.every_day_send_time_hint))
                return false
            }
        } else if (this.cursor > 0 && this.offset > 0 && this.cursor <= this.offset) {
            messageView.showToast(MainApplication.getAppInstance().getString(R.string.timing_error))
            return false
        }
        if (!NetworkUtils.isNetworkAvailable()) {
            messageView.showToast(MainApplication.getAppInstance().getString(R.string.network_unavailable))
            return false
        }
        return true
    }

    override fun loadDraft() {
        // Without a draft, fromType falls back to BLACKBOARD and content to null.
        fromType = draft?.from ?: Message.FromType.BLACKBOARD
        messageContent = draft?.content
        if (draft?.images != null) {
            addImages(draft!!.images)
        }
        // The stored draft is cleared as soon as it is read, while the draft field still holds it.
        OralCalculateDraft.Companion.clear(true)

        messageView.setMessageEndTime(cursor)
        messageView.setMessageContent(messageContent)

        // Passing the saved bank and index rebuilds oralImages and the title; a missing index
        // means 0.
        setQuestionBank(draft?.questionBank, draft?.questionIndex ?: 0)
        oralView.setCalculationEnabled(false)
    }

    override fun applyDraftMessage(message: Message) {
        //nothing
    }

    /**
     * Wraps the subscription's cancel Action as the Task the progress dialog takes; with a null
     * action, execute does nothing.
     */
    private class CancelRequestTask(task: Action?) : Task {
        val cancelTask: Action?

        init {
            this.cancelTask = task
        }

        override fun execute() {
            cancelTask?.run()
        }
    }

    /**
     * Copies the end time, the content and up to four images from a forwarded oral calculation.
     */
    override fun applyForwardMessage(message: Message) {
        val oralCalculation = message.oralCalculation
        if (oralCalculation != null) {
            cursor = oralCalculation.endTime
            this.messageContent = oralCalculation.content
            if (oralCalculation.images != null) {
                // More than four images are cut to the first four through subList, the same limit
                // init sets outside daily mode.
                if (oralCalculation.images.size > 4) {
                    addImages(
                        oralCalculation.images.subList(0, 4)
                    )
                } else {
                    addImages(
                        oralCalculation.images
                    )
                }
            }
        }

        // Runs even when the message has no oral calculation, showing whatever cursor and
        // messageContent already hold.
        messageView.setMessageEndTime(cursor)
        messageView.setMessageContent(messageContent)
    }

    companion object
}

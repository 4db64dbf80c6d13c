/*
 * Turns taps on the rows of a message detail list into actions. Those actions are in-row and full
 * audio playback, video, attachments, links, an image pager, private chat or the registration
 * flow, and edits to a message's settings. Settings taps are sent first by message category and
 * then by comparing the row title with localized strings. Each match either calls a helper
 * directly or opens a time picker whose save button accepts only times from now on. The delegate
 * owns its helper objects, and release() stops or cancels the ones it knows about. The companion
 * functions build cleaned image lists for the pager, each image tagged with its record.
 */
package org.ixnozo.blackboard.android.features.message.notice.delegate

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.common.module.facade.service.impl.CommonDialogService
import com.common.module.view.ToastHelper
import com.common.module.view.dialog.CommonDialog
import com.common.module.view.dialog.DialogClickListener
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.talroro.imageloader.ImageLoader
import com.ixravel.commons.StringUtils
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.facade.MessageFacade
import com.ixravel.logic.facade.TopicMessageManager
import com.ixravel.logic.http.request.topic.UpdateTopicSettingsRequest
import com.ixravel.logic.http.response.BooleanResponse
import com.ixravel.logic.model.HomeworkResult
import com.ixravel.logic.model.Image
import com.ixravel.logic.model.Message
import com.ixravel.logic.model.Message.Category
import com.ixravel.logic.model.growth.GrowthRecord
import com.ixravel.logic.model.punch.PunchResult
import java.io.Serializable
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.MainApplication
import org.ixnozo.blackboard.android.features.chat.activity.PrivateChatRoomActivity
import org.ixnozo.blackboard.android.features.message.activity.publish.ActivityStatusManager
import org.ixnozo.blackboard.android.features.message.common.helper.RegistrationNoticeHelper
import org.ixnozo.blackboard.android.features.message.homework.presenter.HomeworkMessagePresenter
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageAttachmentBean
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageAudio
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageExtraAttachmentBean as MessageExtraAttachment
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageExtraAudio
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageLink
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessagePrivateChat
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageSettingContent
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageVideo
import org.ixnozo.blackboard.android.features.message.topic.chat.presenter.TopicSettingsController
import org.ixnozo.blackboard.android.support.attachment.FileOpenChooserActivity
import org.ixnozo.blackboard.android.support.audio.AudioPlayerManager
import org.ixnozo.blackboard.android.support.audio.helper.AudioPlayHelper
import org.ixnozo.blackboard.android.support.media.activity.ImagePagerActivity
import org.ixnozo.blackboard.android.ui.widget.PublicTimerSelectorView
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.DateUtils
import org.ixnozo.blackboard.android.utils.StringHelper

/**
 * Each instance creates its own helpers, so release() on one delegate affects only the helpers
 * that delegate owns.
 */
class NoticeDelegate {
    /**
     * Applies topic switches (public, do not disturb) and topic expiry times; release() does not
     * touch it.
     */
    private val topicHelper = TopicSettingsController()
    /**
     * Handles the ACTIVITY results switch and the ACTIVITY end time; its pending work is cancelled
     * in release().
     */
    private val activityHelper = ActivityStatusManager()
    /**
     * Handles homework flags, marks and end times for messages the user sent; cancelled in
     * release().
     */
    private val homeworkHelper = HomeworkMessagePresenter()
    /**
     * Created on first use by any audio, video or audio-attachment action; release() reads it,
     * which creates it if nothing used it before.
     */
    private val audioPlayerHelper by lazy { AudioPlayHelper() }
    /**
     * Lazy like the audio helper; only registration-notice rows use it, but release() also forces
     * it into existence.
     */
    private val registrationNoticeHelper by lazy { RegistrationNoticeHelper() }

    /**
     * Reads the message id and the audio id from the row bean so that in-row playback of normal
     * audio goes through playAudio.
     */
    fun playAudioForMessage(itemView: View, bean: MessageAudio) {
        playAudio(itemView, bean.message.id, bean.audio.id)
    }

    /**
     * Same as playAudioForMessage, but for the extra-audio bean type; both paths end in the same
     * playInView call.
     */
    fun playAudioForMessageAlt(itemView: View, bean: MessageExtraAudio) {
        playAudio(itemView, bean.message.id, bean.audio.id)
    }

    /**
     * The audio id arrives in the audioUri parameter; the helper gets the row view together with
     * the message and audio ids so it can play inside that row.
     */
    fun playAudio(itemView: View, messageId: String, audioUri: String) {
        audioPlayerHelper.playInView(itemView, messageId, audioUri)
    }

    /**
     * Hands the whole message to the helper for full playback, using the row view only as the
     * source of the Context.
     */
    fun openAudio(
        itemView: View,
        bean: MessageAudio
    ) {
        audioPlayerHelper.playMessage(itemView.context, bean.message)
    }

    /**
     * Variant for extra-audio beans; it calls playExtraMessage instead of playMessage.
     */
    fun openAudioAlt(
        itemView: View,
        bean: MessageExtraAudio
    ) {
        audioPlayerHelper.playExtraMessage(itemView.context, bean.message)
    }

    fun createImageView(context: Context?): ImageView {
        return ImageView(context)
    }

    /**
     * Does nothing if either the view or the image is null. Several images get the thumbnail and a
     * single image gets the original, e.g. totalImageCount 3 loads image.thumbnail and 1 loads
     * image.original, with img_party_logo as the placeholder.
     */
    fun loadImage(
        imageView: ImageView?,
        image: Image?,
        totalImageCount: Int
    ) {
        if (imageView != null && image != null) {
            ImageLoader.getInstance().loadWithPlaceholder(
                imageView.context,
                if (totalImageCount > 1) image.thumbnail else image.original,
                R.drawable.img_party_logo,
                imageView
            )
        }
    }

    /**
     * Does nothing when imageView is null, and takes the Context from it. Each image is rebuilt so
     * that preview and size are kept only when a preview exists. All four fields are blanked when
     * the original is not an http URL.
     */
    fun showImagePager(
        imageView: ImageView?,
        position: Int,
        images: List<Image>?
    ) {
        imageView?.let {
            val context = it.context
            val safeImages = ArrayList<Image>()
            // The loop runs over a copy of the caller's list, so the rebuilt list never shares the
            // source list.
            val sourceImages = ArrayList<Image>(images)

            for (image in sourceImages) {
                var original = image.original
                var thumbnail = image.thumbnail
                var preview = ""
                var size: Long = 0L

                // Preview and size travel together: with no preview, size stays 0 even if the
                // source image has a size.
                if (!StringHelper.isEmpty(image.preview)) {
                    preview = image.preview
                    size = image.size
                }

                // Images without a usable original are shown as empty entries
                if (!StringHelper.isHttpUrl(original)) {
                    original = ""
                    thumbnail = ""
                    preview = ""
                    size = 0L
                }

                // Every source image adds exactly one entry, blanked or not. For example, with
                // [http image, local file] and position 1, the pager opens on the blanked second
                // entry.
                safeImages.add(Image(original, thumbnail, preview, size))
            }

            // Opens the pager at the caller's position with img_party_logo as the fallback image.
            ImagePagerActivity.startAtWithOptions(context, safeImages, position, R.drawable.img_party_logo)
        }
    }

    /**
     * Despite its name, this plays the bean's video through the audio helper.
     */
    fun openAudioAttachment(
        activity: FragmentActivity?,
        bean: MessageVideo
    ) {
        // Pauses the shared audio player first, so message audio does not keep playing under the
        // video.
        AudioPlayerManager.getInstance().pause()
        audioPlayerHelper.playVideo(activity, bean.video)
    }

    /**
     * An "ATTACHMENT_AUDIO" attachment plays through the helper only when both the activity and
     * bean.message are non-null, and nothing happens otherwise. Any other type goes to
     * FileOpenChooserActivity, which receives the activity even when it is null.
     */
    fun onAttachmentClick(activity: Activity?, bean: MessageAttachmentBean) {
        if (bean.attachmentType == "ATTACHMENT_AUDIO") {
            activity?.let {
                bean.message?.let { message ->
                    audioPlayerHelper.playAttachment(it, message, bean.attachment)
                }
            }
        } else {
            FileOpenChooserActivity.start(activity, bean.attachment)
        }
    }

    /**
     * Same branching as onAttachmentClick for extra-attachment beans; here only the activity is
     * null-checked before playExtraAttachment is called.
     */
    fun onAttachmentClickAlt(activity: Activity?, bean: MessageExtraAttachment) {
        if (bean.attachmentType == "ATTACHMENT_AUDIO") {
            activity?.let {
                audioPlayerHelper.playExtraAttachment(it, bean.message, bean.attachment)
            }
        } else {
            FileOpenChooserActivity.start(activity, bean.attachment)
        }
    }

    fun openMessageAttachment(
        activity: Activity?,
        bean: MessageLink
    ) {
        // Opens the link through ContentUtils only when an activity is present; a null activity is
        // ignored.
        activity?.let {
            ContentUtils.openUrl(it, bean.linkUrl)
        }
    }

    fun onRegistrationClick(
        activity: Activity?,
        bean: MessagePrivateChat
    ) {
        activity?.let {
            // A REGISTRATION_NOTICE message opens the registration flow, and every other category
            // opens a private chat with bean.sender.
            when (bean.message.category) {
                Category.REGISTRATION_NOTICE -> registrationNoticeHelper.open(it)
                else -> PrivateChatRoomActivity.start(it, bean.sender)
            }
        }
    }

    /**
     * Handles taps on settings rows. SURVEY goes to handleSurveyEndTime. TOPIC_MESSAGE, ACTIVITY
     * and HOMEWORK_MESSAGE open their own picker only when the user sent the message and the row
     * title equals task_stop_time. In those three branches the tapped view is cast to TextView,
     * while the survey path accepts any View.
     */
    fun onTopicMessageClick(activity: Activity?, message: Message, item: View, bean: MessageSettingContent) {
        activity?.let {
            when (message.category) {
                Category.SURVEY -> {
                    handleSurveyEndTime(it, message, item, bean)
                }
                Category.TOPIC_MESSAGE -> {
                    // The title is matched against the localized resource text, so this works only
                    // if the row titles were built from the same string resources.
                    if (message.isFromMine() && bean.title == it.getString(R.string.task_stop_time)) {
                        showTopicStopTimePicker(it, item as TextView, bean)
                    }
                }
                Category.ACTIVITY -> {
                    if (message.isFromMine() && bean.title == it.getString(R.string.task_stop_time)) {
                        showSurveyEndTimeDialog(it, item as TextView, bean)
                    }
                }
                Category.HOMEWORK_MESSAGE -> {
                    if (message.isFromMine() && bean.title == it.getString(R.string.task_stop_time)) {
                        showHomeworkEndTimeSheet(it, item as TextView, bean)
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * Reacts to a switch after its checked state has changed. Topic switches have no sender check
     * here, while homework switches require the user to be the sender. ACTIVITY reacts only to the
     * activity_results_so row and passes the new checked state.
     */
    fun onCheckBoxChanged(activity: Activity?, message: Message, checkBox: CheckBox, bean: MessageSettingContent) {
        activity?.let {
            when (message.category) {
                Category.TOPIC_MESSAGE -> {
                    val setItem = bean.title
                    when (setItem) {
                        it.getString(R.string.chat_is_public) -> {
                            topicHelper.updateOpen(checkBox, bean.message)
                        }
                        it.getString(R.string.dont_disturb) -> {
                            topicHelper.updateDoNotDisturb(checkBox, bean.message)
                        }
                        it.getString(R.string.topic_message_stop) -> {
                            // The stop switch is not applied directly; a confirmation dialog
                            // decides, and cancelling it flips the box back.
                            showStopTopicDialog(it, checkBox, bean)
                        }
                    }
                }
                Category.ACTIVITY -> {
                    if (bean.title == it.getString(R.string.activity_results_so)) {
                        activityHelper.updateOpenStatus(message, checkBox.isChecked)
                    }
                }
                Category.HOMEWORK_MESSAGE -> {
                    if (message.isFromMine()) {
                        val setItem = bean.title
                        when (setItem) {
                            it.getString(R.string.homework_results_so) -> {
                                // homework_results_so sets the flag and homework_need_join sets
                                // the mark, each to the checkbox's new state.
                                homeworkHelper.setHomeworkFlag(message, checkBox.isChecked)
                            }
                            it.getString(R.string.homework_need_join) -> {
                                homeworkHelper.setHomeworkMark(message, checkBox.isChecked)
                            }
                        }
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * Only the sender may change it, daily surveys are skipped, and the row must be titled
     * end_time. The picker's title and no-limit button text come from the application context
     * rather than the activity.
     */
    private fun handleSurveyEndTime(activity: Activity, message: Message, view: View, bean: MessageSettingContent) {
        if (message.isFromMine()) {
            val surveyV2 = message.surveyV2
            if (!surveyV2.isDaily() && bean.title == activity.getString(R.string.end_time)) {
                val confirmText = MainApplication.getAppInstance().getString(R.string.msg_add_time_send)
                val cancelText = MainApplication.getAppInstance().getString(R.string.no_limit_time)
                showSurveyEndTimePicker(activity, confirmText, cancelText, message, view, bean)
            }
        }
    }

    /**
     * Only SURVEY messages are forwarded for submission; any other category is ignored.
     */
    private fun dispatchSurveyUpdate(expireTime: String, message: Message, itemView: View, bean: MessageSettingContent, activity: Activity) {
        when (message.category) {
            Category.SURVEY -> {
                submitSurveyExpiry(expireTime, message, itemView, bean, activity)
            }
            else -> {}
        }
    }

    /**
     * When the server reports success, this updates the row text, bean.content (the raw picked
     * text or the no-limit label), the survey's stored expiry and the activity result. Nothing
     * changes before the response arrives.
     */
    private fun submitSurveyExpiry(
        expireTime: String,
        message: Message,
        itemView: View,
        bean: MessageSettingContent,
        activity: Activity
    ) {
        // expireTime may be a formatted picker time or the "no limit" label, which parses to 0L; the
        // parsed millis are what the request sends and what is stored on surveyV2, and the label
        // shows them as a date unless there is no limit.
        val timestamp = StringHelper.parseDateText(expireTime)
        // Null message or survey ids are sent as empty strings.
        MessageFacade.getInstance().modifySurveyExpiry(message.id ?: "", message.surveyV2.id ?: "", timestamp)
            .subscribe(object : ValueListener.ValueListenerBase<BooleanResponse>() {
                override fun onValue(value: BooleanResponse?) {
                    ToastHelper.ToastUtils.show(R.string.update_success)
                    if (itemView is TextView) {
                        // A label that parses to 0 or less, such as "no limit", is shown as the
                        // label itself; any other value is reformatted from the parsed millis as
                        // yyyy-MM-dd HH:mm.
                        itemView.text = if (timestamp <= 0L) expireTime else DateUtils.formatDate(Date(timestamp), "yyyy-MM-dd HH:mm")
                    }
                    bean.content = expireTime
                    message.surveyV2?.expiredTime = timestamp
                    // Puts the updated message into a RESULT_OK result so the screen that launched
                    // this one can read it; this activity is not finished here.
                    val resultIntent = Intent()
                    resultIntent.putExtra("message", message as Serializable)
                    activity.setResult(Activity.RESULT_OK, resultIntent)
                }
            })
    }

    /**
     * The cancel text labels the left button and the confirm text is the title. A save with a past
     * time shows timing_error and leaves the dialog open, while a valid save dismisses it before
     * sending the update.
     */
    private fun showSurveyEndTimePicker(
        activity: Activity,
        confirmText: String,
        cancelText: String,
        message: Message,
        view: View,
        bean: MessageSettingContent
    ) {
        val popupWindow = ContentUtils.createBottomDialog(activity)
        val timerView = PublicTimerSelectorView(activity)
        timerView.setInitSelection(true, 0, Calendar.getInstance().get(11))
        timerView.setLeftTime(cancelText)
        timerView.setTitle(confirmText)
        timerView.setViewType(1)
        // The cancel button submits the "no limit" text as the new end time
        timerView.tvCancel.setOnClickListener {
            dispatchSurveyUpdate(cancelText, message, view, bean, activity)
            popupWindow.dismiss()
        }
        timerView.tvSave.setOnClickListener {
            val expireTime = timerView.formattedTime
            // Example: a picked time one minute in the past parses to less than currentTimeMillis,
            // so only the error toast appears.
            if (StringHelper.parseDateText(expireTime) >= System.currentTimeMillis()) {
                popupWindow.dismiss()
                dispatchSurveyUpdate(expireTime, message, view, bean, activity)
            } else {
                ToastHelper.ToastUtils.show(R.string.timing_error)
            }
        }
        popupWindow.setContentView(timerView)
        popupWindow.showAtBottom(activity)
    }

    /**
     * The left button sets the topic to no limit (expiry 0L). A valid save stores the parsed
     * millis through topicHelper and shows them formatted. The row text changes right after the
     * helper call, without waiting here for any response.
     */
    private fun showTopicStopTimePicker(activity: Activity, textView: TextView, bean: MessageSettingContent) {
        val popupWindow = ContentUtils.createBottomDialog(activity)
        val noLimitTime = activity.getString(R.string.no_limit_time)
        val timerView = PublicTimerSelectorView(activity)
        timerView.setInitSelection(true, 0, Calendar.getInstance().get(11))
        timerView.setLeftTime(noLimitTime)
        timerView.setTitle(activity.getString(R.string.end_time))
        timerView.setViewType(1)
        timerView.tvCancel.setOnClickListener {
            textView.text = activity.getString(R.string.no_limit_time)
            // The no-limit choice updates the label but leaves bean.content unchanged.
            topicHelper.updateExpireTime(0L, bean.message)
            popupWindow.dismiss()
        }
        timerView.tvSave.setOnClickListener {
            val expireTime = StringHelper.parseDateText(timerView.formattedTime)
            if (expireTime >= System.currentTimeMillis()) {
                popupWindow.dismiss()
                topicHelper.updateExpireTime(expireTime, bean.message)
                // bean.content and the TextView are given the same formatted string, so the row
                // and its bean stay consistent.
                bean.content = DateUtils.formatDate(Date(expireTime), "yyyy-MM-dd HH:mm")
                textView.text = bean.content
            } else {
                ToastHelper.ToastUtils.show(R.string.timing_error)
            }
        }
        popupWindow.setContentView(timerView)
        popupWindow.showAtBottom(activity)
    }

    /**
     * Does nothing when the message has no topic, which leaves the switch in its toggled state.
     * The prompt text depends on whether the topic is available now.
     */
    private fun showStopTopicDialog(activity: Activity, box: CheckBox, bean: MessageSettingContent) {
        bean.message.topic?.let { topic ->
            val content =
                if (topic.isAvailable) activity.getString(R.string.stop_chat_prompt) else activity.getString(R.string.open_chat_prompt)
            val dialog = CommonDialogService.peekInstance().createDialog(activity)
                .setTitle(activity.getString(R.string.tips_title))
                .setContent(content)
                .addButton(activity.getString(R.string.dialog_cancel), object : DialogClickListener {
                    override fun onClick(dialog: CommonDialog) {
                        // Reverts the switch, because the user's tap already changed it before
                        // this dialog opened.
                        box.isChecked = !box.isChecked
                        dialog.dismiss()
                    }
                })
                .addButton(activity.getString(R.string.dialog_confirm), object : DialogClickListener {
                    override fun onClick(dialog: CommonDialog) {
                        val request = UpdateTopicSettingsRequest(topic.id, bean.message.id)
                        // The request asks for the opposite of the current availability, e.g. an
                        // available topic is sent isAvailable = false.
                        request.isAvailable = !topic.isAvailable
                        TopicMessageManager.getInstance().updateTopicSettings(request)
                            .subscribe(object : ValueListener.ValueListenerBase<BooleanResponse>() {
                                override fun onValue(value: BooleanResponse) {
                                    // The screen is closed only after the server reports success;
                                    // a failed response leaves it open.
                                    if (value.isSuccessful) activity.finish()
                                }
                            })
                        // The dialog closes right away, before the request's response arrives.
                        dialog.dismiss()
                    }
                })
            // The activity is cast to FragmentActivity because the dialog needs its
            // supportFragmentManager.
            dialog.show((activity as FragmentActivity).supportFragmentManager, "stop_topic_dialog")
        }
    }

    /**
     * Used for ACTIVITY messages. It works like the topic picker but goes through activityHelper,
     * which takes the message first and the time second. Cancel sends 0L, and a valid save writes
     * the formatted time to bean.content and the row.
     */
    private fun showSurveyEndTimeDialog(activity: Activity, textView: TextView, bean: MessageSettingContent) {
        val popupWindow = ContentUtils.createBottomDialog(activity)
        val noLimitTime = activity.getString(R.string.no_limit_time)
        val timerView = PublicTimerSelectorView(activity)
        timerView.setInitSelection(true, 0, Calendar.getInstance().get(11))
        timerView.setLeftTime(noLimitTime)
        timerView.setTitle(activity.getString(R.string.end_time))
        timerView.setViewType(1)
        timerView.tvCancel.setOnClickListener {
            textView.text = activity.getString(R.string.no_limit_time)
            activityHelper.updateExpireTime(bean.message, 0L)
            popupWindow.dismiss()
        }
        timerView.tvSave.setOnClickListener {
            val expireTime = StringHelper.parseDateText(timerView.formattedTime)
            if (expireTime >= System.currentTimeMillis()) {
                popupWindow.dismiss()
                activityHelper.updateExpireTime(bean.message, expireTime)
                // A value of 0 or less would show the no-limit text; otherwise the time is
                // formatted as yyyy-MM-dd HH:mm.
                bean.content = if (expireTime <= 0L) activity.getString(R.string.no_limit_time) else DateUtils.formatDate(Date(expireTime), "yyyy-MM-dd HH:mm")
                textView.text = bean.content
            } else {
                ToastHelper.ToastUtils.show(R.string.timing_error)
            }
        }
        popupWindow.setContentView(timerView)
        popupWindow.showAtBottom(activity)
    }

    /**
     * Uses a BottomSheetDialog instead of ContentUtils' bottom dialog. The left button is labelled
     * cancel and only closes the sheet, so homework has no no-limit option here.
     */
    private fun showHomeworkEndTimeSheet(activity: Activity, textView: TextView, bean: MessageSettingContent) {
        val bottomSheet = BottomSheetDialog(activity)
        val timerView = PublicTimerSelectorView(activity)
        timerView.setInitSelection(true, 0, Calendar.getInstance().get(11))
        timerView.setLeftTime(activity.getString(R.string.dialog_cancel))
        timerView.setTitle(activity.getString(R.string.end_time))
        timerView.setViewType(1)
        timerView.tvCancel.setOnClickListener {
            bottomSheet.dismiss()
        }
        timerView.tvSave.setOnClickListener {
            val expireTime = StringHelper.parseDateText(timerView.formattedTime)
            if (expireTime >= System.currentTimeMillis()) {
                bottomSheet.dismiss()
                homeworkHelper.setHomeworkTime(bean.message, expireTime)
                // The homework row uses DateUtils.formatTimeEndWithMinute rather than the fixed
                // pattern used by the other pickers.
                bean.content = if (expireTime <= 0L) "" else DateUtils.formatTimeEndWithMinute(expireTime)
                textView.text = bean.content
            } else {
                ToastHelper.ToastUtils.show(R.string.timing_error)
            }
        }
        bottomSheet.setContentView(timerView)
        bottomSheet.show()
    }

    /**
     * Stops audio and cancels pending work in the activity, registration and homework helpers;
     * topicHelper is left alone. Reading the lazy fields here creates them if they were never
     * used.
     */
    fun release() {

        audioPlayerHelper.stop()
        activityHelper.cancelAll()
        registrationNoticeHelper.cancelRequests()
        homeworkHelper.cancel()
    }

    /**
     * Callable without an instance. Each function cleans images the same way showImagePager does,
     * then tags every pager image with the given record.
     */
    companion object ImageGalleryHelper {
        fun showGrowthRecordImages(
            imageView: ImageView?,
            position: Int,
            images: List<Image>?,
            growthRecord: GrowthRecord
        ) {
            imageView?.let {
                val context = it.context
                val safeImages = ArrayList<Image>()
                val sourceImages = ArrayList<Image>(images)

                for (image in sourceImages) {
                    var original = image.original
                    var thumbnail = image.thumbnail
                    var preview = ""
                    var size: Long = 0L

                    if (!StringHelper.isEmpty(image.preview)) {
                        preview = image.preview
                        size = image.size
                    }

                    if (!StringHelper.isHttpUrl(original)) {
                        original = ""
                        thumbnail = ""
                        preview = ""
                        size = 0L
                    }

                    val pagerImage = Image(original, thumbnail, preview, size)
                    // Every entry, blanked ones included, carries the same growth record as its
                    // tag.
                    pagerImage.tag = growthRecord
                    safeImages.add(pagerImage)
                }

                // Growth records always open the pager with the fixed mode 2, while the punch and
                // homework functions pass the caller's fromWhere.
                ImagePagerActivity.startAtWithOptions(context, safeImages, position, R.drawable.img_party_logo, 2)
            }
        }

        fun showPunchImages(
            imageView: ImageView?,
            position: Int,
            images: List<Image>?,
            fromWhere: Int,
            punchResult: PunchResult
        ) {
            imageView?.let {
                // This return exits showPunchImages itself, because let is inline, so a view
                // without a Context opens nothing.
                val context = it.context ?: return
                val safeImages = ArrayList<Image>()
                val sourceImages = ArrayList<Image>(images)

                for (image in sourceImages) {
                    var original = image.original
                    var thumbnail = image.thumbnail
                    var preview = ""
                    var size: Long = 0L

                    // Preview and size are kept only when StringUtils reports a non-empty preview.
                    if (StringUtils.isNotEmpty(image.preview)) {
                        preview = image.preview
                        size = image.size
                    }

                    if (!StringHelper.isHttpUrl(original)) {
                        original = ""
                        thumbnail = ""
                        preview = ""
                        size = 0L
                    }

                    val pagerImage = Image(original, thumbnail, preview, size)
                    // Each pager image carries the punch result, so the pager can tell which
                    // result every picture belongs to.
                    pagerImage.tag = punchResult
                    safeImages.add(pagerImage)
                }

                ImagePagerActivity.startAtWithOptions(context, safeImages, position, R.drawable.img_party_logo, fromWhere)
            }
        }

        /**
         * Same cleaning and tagging as showPunchImages, with the homework result as the tag and
         * the caller's fromWhere passed through.
         */
        fun showHomeworkImages(
            imageView: ImageView?,
            position: Int,
            images: List<Image>?,
            fromWhere: Int,
            homeworkResult: HomeworkResult
        ) {
            imageView?.let {
                // Returns from the whole function when the view has no Context, as in
                // showPunchImages.
                val context = it.context ?: return
                val safeImages = ArrayList<Image>()
                val sourceImages = ArrayList<Image>(images)

                for (image in sourceImages) {
                    var original = image.original
                    var thumbnail = image.thumbnail
                    var preview = ""
                    var size: Long = 0L

                    if (StringUtils.isNotEmpty(image.preview)) {
                        preview = image.preview
                        size = image.size
                    }

                    if (!StringHelper.isHttpUrl(original)) {
                        original = ""
                        thumbnail = ""
                        preview = ""
                        size = 0L
                    }

                    val pagerImage = Image(original, thumbnail, preview, size)
                    pagerImage.tag = homeworkResult
                    safeImages.add(pagerImage)
                }

                ImagePagerActivity.startAtWithOptions(context, safeImages, position, R.drawable.img_party_logo, fromWhere)
            }
        }
    }
}

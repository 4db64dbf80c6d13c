/*
 * Drives the homework submission screen: it prefills the view from an existing HomeworkResult,
 * validates what the student entered, and uploads either a new result or a revision. Submitting
 * starts in disposeAll, which for AI speech homework first fetches the classroom's speech platform
 * and then calls submitContent. Validation in hashUrl runs before the HomeworkResultRequest is
 * built, and sendRequest subscribes to the upload and finishes the view with the outcome. The
 * chosen take time lives in takeTime and is pushed to the view whenever it is set through
 * takeTimeValue.
 */
package org.ixnozo.blackboard.android.features.message.partake.mvp.presenter

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment
import com.common.module.rx.RxBusUtils
import com.ixravel.commons.StringUtils
import com.ixravel.commons.Task
import com.ixravel.core.network.MessageContentUploader
import com.ixravel.core.network.WithProgress
import com.ixravel.core.observable.ValueListener.ValueListenerBase
import com.ixravel.logic.facade.HomeworkRepository
import com.ixravel.logic.http.request.HomeworkResultRequest
import com.ixravel.logic.http.response.SingSoundSignResponse.AISingPlatform
import com.ixravel.logic.model.Extras
import com.ixravel.logic.model.Extras.ExtrasLink
import com.ixravel.logic.model.Homework
import com.ixravel.logic.model.Homework.Type
import com.ixravel.logic.model.HomeworkResult
import com.ixravel.logic.model.Image
import com.ixravel.logic.model.Message
import com.ixravel.logic.model.homework.HomeworkResultJoinResponse
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.observer.ProgressDialogCallback
import org.ixnozo.blackboard.android.features.MainApplication
import org.ixnozo.blackboard.android.features.message.partake.mvp.view.AttachmentView
import org.ixnozo.blackboard.android.features.message.partake.mvp.view.MessageView
import org.ixnozo.blackboard.android.features.message.spoken.helper.audio.EvaluationManager
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.FaceUtils
import org.ixnozo.blackboard.android.utils.NetworkUtils
import java.util.Locale

class HomeworkSubmitPresenter(
    view: AttachmentView,
    message: Message,
    result: HomeworkResult?
) : MessagePartakePresenter(view as MessageView, message, result){

    /**
     * Holds the constructor's view under its AttachmentView type; the base class receives the same
     * object cast to MessageView.
     */
    private val view5: AttachmentView
    /**
     * Zero means no finish time has been chosen, which fails validation when the homework has a
     * suggested duration.
     */
    private var takeTime: Long = 0
    private var signature: Image? = null
    /**
     * Falls back to COMMON when the message has no homework or the homework has no type.
     */
    private var homeworkType: Type = Type.COMMON
    private var homework: Homework?
    private var speechHelper: EvaluationManager?

    init {
        view5 = view
        homework = message.homeworkView
        homeworkType = homework?.homeworkType ?: Type.COMMON
        if (homeworkPartakeView is Activity) {
            val context: Context = homeworkPartakeView as Activity
        } else if (homeworkPartakeView is Fragment) {
            (homeworkPartakeView as Fragment).context
        } else null
        speechHelper = EvaluationManager.getInstance()
    }

    /**
     * Returns the same object as homeworkPartakeView, so the base class and this class work on one
     * view.
     */
    override val view4: MessageView
        get() = homeworkPartakeView as MessageView

    override fun getDisposables() {
        maxImages = 16 // 只有提交作业要出这个选项
        super.getDisposables()
        homeworkPartakeView.setTitle(MainApplication.getAppInstance().getString(R.string.submit_homework))
        // The finish time is shown only for a positive suggested duration; a missing homework or
        // duration counts as 0.
        if ((homework?.suggestDuration ?: 0L) > 0) homeworkPartakeView.setAttachmentId(takeTime) // 提交作业需要加上完成时间
        if (homework != null && homework!!.isNeedSignature) homeworkPartakeView.setImage(signature)
        // Editing an earlier result starts from its text, converted to a Spanned by FaceUtils; a
        // fresh submission starts empty, and only AI speech homework gets a hint.
        val content = if (contentable != null && contentable is HomeworkResult) FaceUtils.toSpanned((contentable as HomeworkResult?)!!.content) else ""
        val hint = if (homeworkType == Type.AISPEECH) {
            MainApplication.getAppInstance().getString(R.string.spoken_partake_content_hint)
        } else ""
        homeworkPartakeView.setTextContent(content, hint)
    }

    fun unregisterEvents(): Boolean {
        return (StringUtils.isNotEmpty(homeworkPartakeView.getText())
                || images.isNotEmpty()
                || audios.isNotEmpty()
                || videoList().isNotEmpty())
    }

    val homeworkPartakeView: AttachmentView
        get() = view5

    /**
     * Setting the take time also updates the view, so the stored value and what the user sees stay
     * the same.
     */
    var takeTimeValue: Long
        get() = takeTime
        set(value) {
            takeTime = value
            homeworkPartakeView.setAttachmentId(takeTime)
        }

    override fun disposeAll() {
        val type = message.homeworkView.homeworkType // 如果是语音作业，需要先判断当前班级所使用的语音评测平台
        // Any type other than AI speech, and a null answer from the platform lookup, both submit
        // with SING_SOUND.
        if (type === Type.AISPEECH) {
            HomeworkRepository.getInstance().fetchAiSpeechPlatform(message.classroomId)
                .subscribe(object : ValueListenerBase<AISingPlatform?>() {
                    override fun onValue(value: AISingPlatform?) {
                        submitContent(value ?: AISingPlatform.SING_SOUND)
                    }
                })
        } else {
            submitContent(AISingPlatform.SING_SOUND)
        }
    }

    private fun submitContent(platform: AISingPlatform) {
        val content: String = homeworkPartakeView.getText()
        // Each check and its toast live in hashUrl; a false return ends the submit before any
        // request is built.
        if (!hashUrl(content)) return
        val request = HomeworkResultRequest()
        if (contentable != null && contentable is HomeworkResult) {
            // An existing result makes this a revision: joinStatus "Joined" gives operateType
            // "Update", and any other status gives "Review".
            request.resultId = (contentable as HomeworkResult?)!!.id
            request.operateType = if (homework?.joinStatus == "Joined") "Update" else "Review"
        }
        request.homeworkId = message.id
        request.content = content
        request.signature = signature
        request.takeTime = takeTime // 完成时间
        request.images = if (images.isEmpty()) null else images
        request.audio = if (audios.isEmpty()) null else audios.first()
        request.video = if (videoList().isEmpty()) null else videoList().first()
        request.setAttachements(if (attachmentList().isEmpty()) null else attachmentList())
        var extras: Extras? = null
        // extraLinks come before links in the merged list; with both empty, extras stays null
        // rather than holding an empty list.
        if (extraLinks.isNotEmpty() || links.isNotEmpty()) {
            extras = Extras()
            val list: MutableList<ExtrasLink> = ArrayList()
            list.addAll(extraLinks)
            list.addAll(links)
            extras.links = list
        }
        request.extras = extras
        sendRequest(request, platform)
    }

    private fun sendRequest(request: HomeworkResultRequest, platform: AISingPlatform) {
        val audioId: String = if (audios.isNotEmpty()) audios[0].id else ""
        val hasFile = MessageContentUploader.hasFilesToUpload(request)
        // A non-empty resultId, set only when an existing HomeworkResult was supplied, selects the
        // revision upload; otherwise a new join is uploaded.
        val observery = if (StringUtils.isNotEmpty(request.resultId)) {
            HomeworkRepository.getInstance().uploadHomeworkRevision(request)
        } else {
            HomeworkRepository.getInstance().uploadHomeworkResultJoin(request)
        }
        val subscription = observery.subscribe(object : ValueListenerBase<WithProgress<HomeworkResultJoinResponse?>?>() {
            override fun onValue(value: WithProgress<HomeworkResultJoinResponse?>?) {
                // Success needs non-null response data and a view that is still present;
                // SEND_HOMEWORK_RESULT_SUCCESS is posted before the view is finished.
                if (optionalView.isPresent && value?.data != null) {
                    RxBusUtils.postEvent("SEND_HOMEWORK_RESULT_SUCCESS", true)
                    (optionalView.get() as MessageView).finishSubmit(true)
                }
            }

            override fun onError(e: Throwable) {
                if (optionalView.isPresent) {
                    (optionalView.get() as MessageView).finishSubmit(false)
                }
            }
        })
        // Without an Activity or Fragment view no progress dialog is shown, but the upload has
        // already been subscribed.
        val context: Context? = if (homeworkPartakeView is Activity) {
            homeworkPartakeView as Activity
        } else if (homeworkPartakeView is Fragment) {
            (homeworkPartakeView as Fragment).context
        } else {
            null
        }
        if (context != null) {
            observery.addObserver(ProgressDialogCallback(context, hasFile, Task { subscription?.run() }))
        }
        addRequests(subscription)
    }

    private fun hashUrl(content: String): Boolean {
        // Speech homework is checked first, in order: an audio must exist, the first audio's
        // duration must not exceed 300, and its extension must not contain m4a in any letter case,
        // so "M4A" is refused too.
        if (homeworkType === Type.AISPEECH) {
            if (audios.isEmpty()) {
                homeworkPartakeView.showToast(MainApplication.getAppInstance().getString(R.string.spoken_please_add_voice))
                return false
            }
            if (audios.get(0).duration > 300) {
                homeworkPartakeView.showToast(MainApplication.getAppInstance().getString(R.string.spoken_voice_too_long))
                return false
            }
            val suffix = ContentUtils.getFileExtension(audios.get(0).id)
            val checked = suffix?.lowercase(Locale.getDefault())
            if (checked != null && checked.contains("m4a")) {
                homeworkPartakeView.showToast(MainApplication.getAppInstance().getString(R.string.spoken_voice_not_support_m4a))
                return false
            }
        }
        // Content counts as empty only when text, images, video, audio, extraLinks and file
        // attachments are all empty.
        if (StringUtils.isEmpty(content)
            && images.isEmpty()
            && videoList().isEmpty()
            && audios.isEmpty()
            && extraLinks.isEmpty()
            && attachmentList().isEmpty()
        ) {
            homeworkPartakeView.showToast(MainApplication.getAppInstance().getString(R.string.send_msg_empty_content_waring))
            return false
        }
        // With a suggested duration, for example 30, a take time of 0 is refused; homework without
        // one skips this check.
        if ((homework?.suggestDuration ?: 0L) > 0 && takeTime <= 0) {
            homeworkPartakeView.showToast(MainApplication.getAppInstance().getString(R.string.homework_please_select_finish_duration))
            return false
        }
        // Network is checked last, so content problems are reported even when offline.
        if (!NetworkUtils.isNetworkAvailable()) {
            homeworkPartakeView.showToast(MainApplication.getAppInstance().getString(R.string.network_unavailable))
            return false
        }
        return true
    }

    override fun refreshState() {
        // The video button stays disabled while a video is attached.
        homeworkPartakeView.setVideoEnabled(videoList().isEmpty())
    }

}

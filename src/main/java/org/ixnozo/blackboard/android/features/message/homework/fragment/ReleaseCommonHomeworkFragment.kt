/*
 * Builds the screen for releasing a common homework message on top of BaseReleaseMsgFragment,
 * connecting its views and bottom-panel functions to a HomeworkPresenter that holds the draft's
 * images, voices, videos, attachments and settings. onViewCreated first adds the homework time
 * block and its click handlers, then gives each bottom function its listener and registers it with
 * the ReleaseBottomSelectView, and only then starts the presenter. User picks flow from the
 * functions into the presenter through sendPresenter. The presenter calls back through the
 * MessageSuggestView methods here to fill the subject and grade labels, the end time and the
 * suggested duration. An end time chosen in the timer dialog, or one coming from the
 * TimeInputHandler attached to the title and content fields, reaches updateEndTime through one
 * shared listener.
 */
package org.ixnozo.blackboard.android.features.message.homework.fragment

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.common.module.view.ToastHelper
import com.ixravel.commons.StringUtils
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.facade.HomeworkRepository
import com.ixravel.logic.http.response.BooleanResponse
import com.ixravel.logic.model.Audio
import com.ixravel.logic.model.Homework
import com.ixravel.logic.model.Image
import com.ixravel.logic.model.Message
import com.ixravel.logic.model.media.FileDescriber
import com.ixravel.logic.model.template.Templet
import com.ixravel.util.timemode.TimeMode
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.common.fragment.BaseReleaseMsgFragment
import org.ixnozo.blackboard.android.features.message.common.helper.TimeInputHandler
import org.ixnozo.blackboard.android.features.message.common.helper.ResultListener2
import org.ixnozo.blackboard.android.features.message.common.mvp.presenter.SendMessagePresenter
import org.ixnozo.blackboard.android.features.message.common.mvp.a.MessageSuggestView
import org.ixnozo.blackboard.android.features.message.common.widget.AnalysisLinkEditText
import org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.ReleaseBottomSelectView
import org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.functions.AudioFunction
import org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.functions.FileFunction
import org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.functions.SettingFunction as HomeworkSettingFunction
import org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.functions.ImageFunction
import org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.functions.TemplateFunction
import org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.functions.VideoFunction
import org.ixnozo.blackboard.android.features.message.homework.presenter.HomeworkPresenter
import org.ixnozo.blackboard.android.support.album.model.AlbumImage
import org.ixnozo.blackboard.android.support.emoji.EmojiInfo
import org.ixnozo.blackboard.android.support.emoji.widget.AddFaceBottomView
import org.ixnozo.blackboard.android.support.listener.FaceSelectListener
import org.ixnozo.blackboard.android.support.video.model.VideoChooseResult
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.DateUtils
import org.ixnozo.blackboard.android.utils.StringHelper

class ReleaseCommonHomeworkFragment : BaseReleaseMsgFragment(), MessageSuggestView {

    /**
     * Created lazily on first use, which is the attachTo calls in initTimeViews. A null TimeMode
     * is dropped; otherwise its duration becomes the presenter's end time. The same instance
     * serves the timer dialog and both text fields.
     */
    private val extractTimeHelper: TimeInputHandler by lazy {
        TimeInputHandler(object : ResultListener2 {
            override fun onResult(timeMode: TimeMode?) {
                timeMode?.let {
                    sendPresenter?.updateEndTime(timeMode.duration)
                }
            }
        })
    }

    /**
     * The presenter gets this fragment as its view. taskId is not forwarded, and message is passed
     * before editType, the reverse of this method's own parameter order.
     */
    override fun createPresenter(
        type: Int,
        editType: Int,
        message: Message?,
        classroomId: String?,
        taskId: String?
    ): SendMessagePresenter {
        return HomeworkPresenter(type, message, editType, classroomId, this)
    }

    /**
     * Looks up in the fragment's root view. requireView throws IllegalStateException when no view
     * exists, and the cast to T is unchecked, so a wrong type fails with ClassCastException where
     * the result is used.
     */
    private fun <T : View> findViewById(id: Int): T = requireView().findViewById(id)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initTimeViews()
        initReleaseOptions()
        // Runs after both init steps, so any callback the presenter makes into the view methods
        // below finds the time block inflated and the bottom functions set up.
        sendPresenter?.start()

        // Only one of three openings runs: the guide anchored on the end-time row after 500 ms,
        // the template panel for teachers, or the keyboard after 300 ms for everyone else.
        if (com.app.hubert.guide.a.a(context, "release-homework-guide") <= 0) {
            this.view?.postDelayed({
                if (view == null) return@postDelayed
                // The guide is shown only when dialogHelper exists; otherwise nothing opens on
                // this path.
                dialogHelper?.let {
                    val shapeView = findViewById<RelativeLayout>(R.id.parent_homework_end_time)
                    it.showReleaseHomeworkGuide(
                        shapeView,
                        "release-homework-guide"
                    )
                }
            }, 500)
        } else if (Myself.get().isTeacher) {
            findViewById<ReleaseBottomSelectView>(R.id.bottom_select_view)
                    .triggerFunction(templateFunction)
        } else {
            findViewById<ReleaseBottomSelectView>(R.id.bottom_select_view).postDelayed({
                view?.findViewById<ReleaseBottomSelectView>(R.id.bottom_select_view)
                        ?.showKeyboard()
            }, 300)
        }
    }

    private fun initTimeViews() {
        // The container is made visible and the homework time layout is added at full width and
        // wrapped height. The rows wired below are then looked up through the fragment's view.
        findViewById<FrameLayout>(R.id.parent_time)
                .visibility = View.VISIBLE
        View.inflate(context, R.layout.view_homework_time, null)
                .also {
                    findViewById<FrameLayout>(R.id.parent_time).addView(
                        it,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                }

        findViewById<RelativeLayout>(R.id.parent_homework_end_time).setOnClickListener {
            val bottomSelectView = findViewById<ReleaseBottomSelectView>(R.id.bottom_select_view)
            // The keyboard is closed before the timer selector opens. The chosen time comes back
            // through extractTimeHelper's listener.
            bottomSelectView.hideKeyboard()
            dialogHelper?.showTimerSelectorWithCallback(extractTimeHelper)
        }
        findViewById<LinearLayout>(R.id.parent_recommend_time).setOnClickListener {
            dialogHelper?.showHomeworkRecommendDialog()
        }
        findViewById<RelativeLayout>(R.id.rl_grade).setOnClickListener {
            dialogHelper?.showGradeSelector()
        }
        findViewById<RelativeLayout>(R.id.rl_subject).setOnClickListener {
            dialogHelper?.showSubjectSelector()
        }

        findViewById<RelativeLayout>(R.id.rl_spoken_type)
                .visibility = View.GONE
        // This check is asynchronous, so the recommended-time row's visibility is set later.
        // setSuggestDuration writes the same visibility, so whichever call runs last decides it.
        checkRecommendTimeEnabled()

        extractTimeHelper.attachTo(
            findViewById<EditText>(R.id.et_msg_title)
        )
        extractTimeHelper.attachTo(
            findViewById<AnalysisLinkEditText>(R.id.et_msg_content)
        )
    }

    private fun initReleaseOptions() {
        // The same value 6 is also passed to updatePunchType below and to createArguments in
        // newInstance.
        templateFunction.templateType = 6
        templateFunction.setListener(object : TemplateFunction.TemplateSelectListener {
            override fun onTemplateSelected(template: Templet, index: Int) {
                this@ReleaseCommonHomeworkFragment.openTemplate(template, index)
                // The bottom view is refreshed after the template is opened, so it reflects the
                // new content.
                findViewById<ReleaseBottomSelectView>(R.id.bottom_select_view)
                        .refresh()
            }
        })

        imageFunction.setImageListener(object : ImageFunction.ImageListener {
            override fun onImagesSelected(images: List<AlbumImage>?) {
                // Each AlbumImage is converted with ContentUtils.toImage. A null list passes an
                // empty list to the presenter.
                val mappedImages = mutableListOf<Image>()
                images?.forEach {
                    val image = ContentUtils.toImage(it)
                    mappedImages.add(image)
                }

                sendPresenter?.addImages(mappedImages)
            }

            // Number of images that can still be added
            override fun getSelectedIndex(): Int {
                // With maxImages 9 and 3 images already held, this returns 6. With no presenter it
                // returns 0 - 0 = 0.
                val limit = sendPresenter?.maxImages ?: 0
                val size = sendPresenter?.getImageList()?.size ?: 0
                return limit - size
            }
        })

        faceFunction.setFaceSelectListener(object : FaceSelectListener {
            override fun onDeleteClicked() {
                // Emoji deletion and insertion touch only the content field, and only while it has
                // focus. With focus in the title, both do nothing.
                findViewById<AnalysisLinkEditText>(R.id.et_msg_content).apply {
                    if (hasFocus()) {
                        AddFaceBottomView.deleteFace(this)
                    }
                }
            }

            override fun onEmojiSelected(faceBean: EmojiInfo) {
                findViewById<AnalysisLinkEditText>(R.id.et_msg_content).apply {
                    if (hasFocus()) {
                        AddFaceBottomView.insertFace(this, faceBean.name)
                    }
                }
            }
        })

        audioFunction.setAudioListener(object : AudioFunction.AudioListener {
            override fun onRecordSaved(audio: Audio?) {
                // A null audio is ignored; a saved recording is added as a one-item list.
                audio?:return
                sendPresenter?.addVoices(listOf(audio))
            }

            override fun onAudioRecorded(audio: Audio?) {
                audio?:return
                sendPresenter?.removeVoices(listOf(audio))
            }
        })

        videoFunction.setListener(object : VideoFunction.VideoSelectListener {
            override fun onVideoChosen(bean: VideoChooseResult) {
                // The chosen video is converted and passed as a one-item list.
                sendPresenter?.setVideos(listOf(ContentUtils.toVideo(bean)))
            }

            override fun getVideoCount(): Int {
                // Remaining video slots are worked out the same way as for images, e.g. maxVideos
                // 1 with one video held gives 0.
                val max = sendPresenter?.maxVideos ?: 0
                val size = sendPresenter?.getVideoList()?.size ?: 0
                return max - size
            }

            override fun onNoVideo() {
                ToastHelper.show(
                    getString(R.string.file_video_max_num)
                )
            }
        })

        fileFunction.setFileSelectListener(object : FileFunction.FileSelectListener {

            override fun onFilesSelected(
                paths: ArrayList<String>,
                fileDescribers: List<FileDescriber>
            ) {

                // Attachments built from describers come first, and those built from raw paths are
                // appended after them. The combined list reaches the presenter in a single call.
                val attachments = ContentUtils.mapList(fileDescribers) { t ->
                    ContentUtils.toMessageAttachment(t)
                }!!
                val pathAttachments = ContentUtils.mapList(paths) { t ->
                    ContentUtils.toMessageAttachmentFromPath(t)
                }!!
                attachments.addAll(pathAttachments)

                sendPresenter?.addAttachments(attachments)
            }

            override fun getSelectedCount(): Int {
                // Remaining attachment slots are max minus the count held, or 0 when there is no
                // presenter.
                val max = sendPresenter?.maxAttachments ?: 0
                val size = sendPresenter?.getAttachmentList()?.size ?: 0
                return max - size
            }

            override fun onLimitReached() {
                ToastHelper.show(getString(R.string.file_attachment_max_num))
            }

        })

        homeworkSettingFunction.updatePunchType(6, false)
        homeworkSettingFunction.setHomeworkType(Homework.Type.COMMON)
        // Only these four callbacks of EmptySettingListener are overridden. Because of the as?
        // casts, the three homework-only settings do nothing when sendPresenter is null or is not
        // a HomeworkPresenter.
        homeworkSettingFunction.setListener(object : HomeworkSettingFunction.EmptySettingListener() {
            override fun onSendTimeChanged(sendTime: String, custom: Boolean) {
                // The send-time text is turned into a date by StringHelper.parseDateText before it
                // reaches the presenter, together with the custom flag.
                sendPresenter?.setOffsetAndReady(StringHelper.parseDateText(sendTime), custom)
            }

            override fun onNeedParentJoinChanged(needJoin: Boolean) {
                (sendPresenter as? HomeworkPresenter)?.isNeedJoin = needJoin
            }

            override fun onResultOpenChanged(open: Boolean) {
                (sendPresenter as? HomeworkPresenter)?.open = open
            }

            override fun onSyncFileChanged(syncFile: Boolean) {
                (sendPresenter as? HomeworkPresenter)?.setInited(syncFile)
            }
        })

        // The functions are registered in this order, each after its listener was set above. Then
        // both edit texts are handed to the bottom view.
        findViewById<ReleaseBottomSelectView>(R.id.bottom_select_view)
                .addFunction(templateFunction)
        findViewById<ReleaseBottomSelectView>(R.id.bottom_select_view)
                .addFunction(faceFunction)
        findViewById<ReleaseBottomSelectView>(R.id.bottom_select_view)
                .addFunction(imageFunction)
        findViewById<ReleaseBottomSelectView>(R.id.bottom_select_view)
                .addFunction(audioFunction)
        findViewById<ReleaseBottomSelectView>(R.id.bottom_select_view)
                .addFunction(videoFunction)
        findViewById<ReleaseBottomSelectView>(R.id.bottom_select_view)
                .addFunction(fileFunction)
        findViewById<ReleaseBottomSelectView>(R.id.bottom_select_view)
                .addFunction(homeworkSettingFunction)
        findViewById<ReleaseBottomSelectView>(R.id.bottom_select_view)
                .addEditTexts(
                    findViewById<EditText>(R.id.et_msg_title)!!,
                    findViewById<AnalysisLinkEditText>(R.id.et_msg_content)!!
                )
    }

    /**
     * The container is cleared on every call, so a new suggestion replaces the old one instead of
     * stacking. An empty or null title shows the placeholder instead.
     */
    override fun showSuggestTitle(suggestTitle: String?) {
        val subjectContainer = findViewById<FrameLayout>(R.id.parent_time)
                .findViewById<LinearLayout>(R.id.parent_subject_container)
        subjectContainer.removeAllViews()
        if (StringUtils.isNotEmpty(suggestTitle)) {
            createTextView().apply {
                text = suggestTitle
            }.also {
                subjectContainer.addView(it)
            }
        } else {
            val placeHolder = createPlaceholderView()
            subjectContainer.addView(placeHolder)
        }

        // The template function's keyword follows the suggested title, and becomes an empty string
        // when the title is null.
        templateFunction.keyword = suggestTitle ?: ""
    }

    /**
     * Follows the same pattern for the grade container but leaves the template keyword alone.
     */
    override fun showSuggestContent(grade: String) {
        val gradeContainer = findViewById<FrameLayout>(R.id.parent_time)
                .findViewById<LinearLayout>(R.id.parent_grade_container)
        gradeContainer.removeAllViews()
        if (StringUtils.isNotEmpty(grade)) {
            createTextView().apply {
                text = grade
            }.also {
                gradeContainer.addView(it)
            }
        } else {
            val placeHolder = createPlaceholderView()
            gradeContainer.addView(placeHolder)
        }
    }

    override fun setMessageEndTime(endTime: Long, editable: Boolean, send: Boolean) {
        // A non-positive end time clears the label; any other value is formatted by DateUtils.
        findViewById<TextView>(R.id.tv_homework_end_time)?.text =
            if (endTime <= 0) "" else DateUtils.formatDateWithPattern(
                endTime,
                ""
            )
    }

    override fun setSuggestDuration(duration: Long, available: Boolean) {
        findViewById<LinearLayout>(R.id.parent_recommend_time).visibility =
            if (available) View.VISIBLE else View.GONE
        if (!available) return

        // The incoming value is treated as milliseconds. For example, 125000 becomes 125 s, giving
        // 2 minutes and 5 seconds, and the label shows the minutes part followed by the seconds
        // part.
        val duration = duration / 1000
        val duration1 = duration / 60
        val duration2 = duration % 60

        // This branch is taken when both parts are non-positive, which covers inputs under one
        // second and negative inputs.
        if (duration1 <= 0 && duration2 <= 0) {
            findViewById<TextView>(R.id.tv_recommend_time)
                .setText(R.string.homework_suggested_completion_time_nothing)
        } else {
            val minutes = duration1.toString() + getString(R.string.minute)
            val seconds = duration2.toString() + getString(R.string.second)
            findViewById<TextView>(R.id.tv_recommend_time).also {
                // A zero part is left out, so 60000 shows only the minutes and 45000 shows only
                // the seconds.
                it.text =
                    ((if (duration1 <= 0)
                        ""
                    else
                        minutes) + if (duration2 <= 0) "" else seconds)
            }
        }
    }

    override fun setSuggestVisible(visible: Boolean) {
        // These two view callbacks only pass their flag on to the settings function: visibility
        // goes to the parent-join setting, and enabled goes to the result-open setting.
        homeworkSettingFunction.setNeedParentJoin(visible)
    }

    override fun setSuggestEnabled(enabled: Boolean) {
        homeworkSettingFunction.setResultOpen(enabled)
    }

    /** The label of a chosen subject or grade in its container. */
    private fun createTextView(): TextView = TextView(context)

    /** Stands in the container while no subject or grade is chosen. */
    private fun createPlaceholderView(): TextView = TextView(context).apply { setText(R.string.please_choose) }

    private fun checkRecommendTimeEnabled() {
        // The subscription is handed to addDisposable. A null result or an unsuccessful response
        // hides the recommended-time row; a successful one shows it.
        addDisposable(HomeworkRepository.getInstance()
            .checkHomeworkAuth()
            .subscribe(object : ValueListener.ValueListenerBase<BooleanResponse>() {
                override fun onValue(result: BooleanResponse?) {
                    findViewById<LinearLayout>(R.id.parent_recommend_time).visibility =
                        if (result == null || !result.isSuccessful) View.GONE else View.VISIBLE
                }
            })
        )
    }

    companion object {
        fun newInstance(type: Int, message: Message?, classroomId: String): ReleaseCommonHomeworkFragment {
            val fragment = ReleaseCommonHomeworkFragment()
            // Arguments are built from 6, then type, message and classroomId, with an empty string
            // last.
            fragment.arguments = BaseReleaseMsgFragment.createArguments(
                6, type,
                message, classroomId, ""
            )
            return fragment
        }
    }
}

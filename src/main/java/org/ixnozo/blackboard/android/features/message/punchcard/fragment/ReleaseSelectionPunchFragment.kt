/*
 * Builds the screen for publishing a punch card whose question is either a selection or a
 * fill-in-the-blank item, picked by the punch mode passed in the arguments. onCreate reads the
 * mode before the base setup runs, and createPresenter hands that mode to the punch card
 * presenter. Once the view exists, onViewCreated shows the question area, wires each bottom-bar
 * function to the presenter, starts the presenter and then opens the first bottom panel. The
 * presenter reports back through the PunchSubjectView callbacks, which fill the schedule, question
 * and settings views. The parent fragment or the activity receives punch mode changes through the
 * mode listener.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.common.module.view.ToastHelper
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.model.Audio
import com.ixravel.logic.model.Image
import com.ixravel.logic.model.Message
import com.ixravel.logic.model.PunchCard
import com.ixravel.logic.model.WorkTime
import com.ixravel.logic.model.media.FileDescriber
import com.ixravel.logic.model.punch.OngoingPunchInfo
import com.ixravel.logic.model.punch.PunchSubject
import com.ixravel.logic.model.template.Templet
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.common.fragment.BaseReleaseMsgFragment
import org.ixnozo.blackboard.android.features.message.common.helper.AccessibilityHelper
import org.ixnozo.blackboard.android.features.message.common.mvp.presenter.SendMessagePresenter
import org.ixnozo.blackboard.android.features.message.common.mvp.a.PunchSubjectView
import org.ixnozo.blackboard.android.features.message.common.widget.AnalysisLinkEditText
import org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.ReleaseBottomSelectView
import org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.functions.AudioFunction
import org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.functions.FileFunction
import org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.functions.SettingFunction as HomeworkSettingFunction
import org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.functions.ImageFunction
import org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.functions.TemplateFunction
import org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.functions.VideoFunction
import org.ixnozo.blackboard.android.features.message.punchcard.activity.PunchQuestionBlankActivity
import org.ixnozo.blackboard.android.features.message.punchcard.activity.PunchQuestionSelectionActivity
import org.ixnozo.blackboard.android.features.message.punchcard.compose.PunchCardPresenter as ReleaseSelectionPunchCardPresenter
import org.ixnozo.blackboard.android.support.album.model.AlbumImage
import org.ixnozo.blackboard.android.support.emoji.EmojiInfo
import org.ixnozo.blackboard.android.support.emoji.widget.AddFaceBottomView
import org.ixnozo.blackboard.android.support.listener.FaceSelectListener
import org.ixnozo.blackboard.android.support.video.model.VideoChooseResult
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.StringHelper

/**
 * @description: 选择打卡
 */
class ReleaseSelectionPunchFragment : BaseReleaseMsgFragment(), PunchSubjectView {
    companion object Factory {
        /**
         * Builds the shared arguments from the base class and adds the punch mode under
         * "punch_mode". A null mode is stored as null, and onCreate later replaces it with SELECT.
         */
        fun create(
            actType: Int,
            actId: Int,
            targetMsg: Message?,
            classroomId: String,
            templateId: String,
            punchMode: PunchCard.PunchMode?
        ): ReleaseSelectionPunchFragment {
            val fragment = ReleaseSelectionPunchFragment()
            val args = BaseReleaseMsgFragment.createArguments(actType, actId, targetMsg, classroomId, templateId)
            args.putSerializable("punch_mode", punchMode)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Set in onAttach from the parent fragment or the host context, whichever implements the
     * listener. It stays null when neither does, and mode changes are then dropped.
     */
    private var modeListener: ReleaseCommonPunchFragment.OnChangePunchModeListener? = null
    /**
     * Starts as SELECT and is overwritten in onCreate. Two other places read it: the presenter
     * constructor and the choice of question editor.
     */
    private var punchMode = PunchCard.PunchMode.SELECT

    fun onQuestionPicked(requestCode: Int, resultCode: Int, data: Intent?) {
        // 4 is the request code used when opening the question editor
        if (requestCode == 4 && resultCode == Activity.RESULT_OK && data != null) {
            // A missing or wrongly typed "question" extra makes the cast yield null, so the
            // presenter's subject is cleared rather than left as it was.
            val subject = data.getSerializableExtra("question") as? PunchSubject
            (presenter as ReleaseSelectionPunchCardPresenter).punchSubject = subject
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val parentFragment = parentFragment
        // The parent fragment is checked first, so a listening parent wins over a listening
        // activity.
        if (parentFragment is ReleaseCommonPunchFragment.OnChangePunchModeListener) {
            modeListener = parentFragment
        } else if (context is ReleaseCommonPunchFragment.OnChangePunchModeListener) {
            modeListener = context
        }
    }

    override fun createPresenter(
        actType: Int,
        actId: Int,
        targetMsg: Message?,
        classroomId: String?,
        templateId: String?
    ): SendMessagePresenter {
        // The presenter gets the mode held at creation time, so punchMode must already be set when
        // this runs.
        return ReleaseSelectionPunchCardPresenter(actType, targetMsg, actId, classroomId, this, templateId, punchMode)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // punchMode is assigned before super.onCreate, so any presenter built during the base
        // onCreate sees the mode from the arguments instead of the default.
        val mode = arguments?.getSerializable("punch_mode") as? PunchCard.PunchMode
        punchMode = mode ?: PunchCard.PunchMode.SELECT
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The question views and listeners are set up before presenter.start(), so callbacks fired
        // during start find their views and listeners already in place. setupBottomView runs last
        // because it triggers functions that setupReleaseListeners registers.
        initQuestionViews()
        setupReleaseListeners()
        presenter?.start()
        setupBottomView()
    }

    private fun initQuestionViews() {
        requireView().findViewById<LinearLayout>(R.id.parent_question).visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.punch_question_divider).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.btn_add_option).setOnClickListener {
            openQuestionEditor()
        }
    }

    /**
     * Passes the current subject so the editor can open pre-filled, or empty when it is null. The
     * result comes back through onQuestionPicked with request code 4.
     */
    private fun openQuestionEditor() {
        val presenter = presenter as ReleaseSelectionPunchCardPresenter
        val subject = presenter.punchSubject
        if (punchMode == PunchCard.PunchMode.SELECT) {
            PunchQuestionSelectionActivity.start(requireActivity(), subject, 4)
        } else if (punchMode == PunchCard.PunchMode.BLANK) {
            // Any mode other than SELECT or BLANK falls through, and no editor opens.
            PunchQuestionBlankActivity.start(requireActivity(), subject, 4)
        }
    }

    private fun setupBottomView() {
        val myself = Myself.get()
        // Teachers start with the template panel open, since only they get the template function
        // added. Other users get the keyboard after a 300 ms delay.
        if (myself.isTeacher) {
            requireView().findViewById<ReleaseBottomSelectView>(R.id.bottom_select_view).triggerFunction(templateFunction)
        } else {
            requireView().findViewById<ReleaseBottomSelectView>(R.id.bottom_select_view).postDelayed({
                // The delayed lambda looks the view up again with view?, so the keyboard call is
                // skipped if the fragment's view is gone by then.
                view?.findViewById<ReleaseBottomSelectView>(R.id.bottom_select_view)?.showKeyboard()
            }, 300)
        }
    }

    private fun setupReleaseListeners() {
        // Both the template type and the punch type below are set to 3 before the functions are
        // added to the bar.
        templateFunction.templateType = 3
        templateFunction.setListener(object : TemplateFunction.TemplateSelectListener {
            override fun onTemplateSelected(template: Templet, versionId: Int) {
                openTemplate(template, versionId)
                // The bar is refreshed after a template fills the form, so its state matches the
                // new content.
                requireView().findViewById<ReleaseBottomSelectView>(R.id.bottom_select_view).refresh()
            }
        })
        imageFunction.setImageListener(object : ImageFunction.ImageListener {
            override fun onImagesSelected(images: List<AlbumImage>?) {
                val list: MutableList<Image> = ArrayList()
                // A null selection adds an empty list to the presenter.
                images?.forEach { albumImage ->
                    val image = ContentUtils.toImage(albumImage)
                    list.add(image)
                }
                presenter?.addImages(list)
            }

            // Returns the remaining image slots, not an index. For example, with maxImages 9 and 3
            // images already added it returns 6. Without a presenter it returns 0 minus 0, which
            // is 0.
            override fun getSelectedIndex(): Int {
                    val max = presenter?.maxImages ?: 0
                    var current = 0
                    val imagesList = presenter?.getImageList()
                    if (imagesList != null) {
                        current = imagesList.size
                    }
                    return max - current
                }
        })
        faceFunction.setFaceSelectListener(object : FaceSelectListener {
            override fun onDeleteClicked() {
                // Emoji deletion and insertion act only while the content field has focus;
                // otherwise the event is ignored. The title field never receives emojis here.
                if (requireView().findViewById<AnalysisLinkEditText>(R.id.et_msg_content).hasFocus()) {
                    AddFaceBottomView.deleteFace(requireView().findViewById<AnalysisLinkEditText>(R.id.et_msg_content))
                }
            }

            override fun onEmojiSelected(faceBean: EmojiInfo) {
                if (requireView().findViewById<AnalysisLinkEditText>(R.id.et_msg_content).hasFocus()) {
                    AddFaceBottomView.insertFace(requireView().findViewById<AnalysisLinkEditText>(R.id.et_msg_content), faceBean.name)
                }
            }
        })
        audioFunction.setAudioListener(object : AudioFunction.AudioListener {
            override fun onAudioRecorded(audio: Audio?) {
                // A null recording is ignored.
                val target = audio ?: return
                presenter?.addVoices(mutableListOf(target))
            }

            override fun onRecordSaved(record: Audio?) {
                val target = record ?: return
                // The saved record is removed from the presenter's voice list, not added.
                presenter?.removeVoices(mutableListOf(target))
            }
        })
        videoFunction.setListener(object : VideoFunction.VideoSelectListener {
            override fun onVideoChosen(bean: VideoChooseResult) {
                // setVideos is given a one-item list each time, rather than adding to the list.
                presenter?.setVideos(mutableListOf(ContentUtils.toVideo(bean)))
            }

            // Remaining video slots, computed like the image count. For example, maxVideos 1 with
            // one video attached gives 0.
            override fun getVideoCount(): Int {
                val max = presenter?.maxVideos ?: 0
                var current = 0
                val videosList = presenter?.getVideoList()
                if (videosList != null) {
                    current = videosList.size
                }
                return max - current
            }

            override fun onNoVideo() {
                ToastHelper.show(getString(R.string.file_video_max_num))
            }
        })
        fileFunction.setFileSelectListener(object : FileFunction.FileSelectListener {
            override fun onFilesSelected(paths: ArrayList<String>, fileDescribers: List<FileDescriber>) {
                // Both mapList results are forced non-null. Attachments built from describers come
                // first, and those built from raw paths are appended after them.
                val attachments = ContentUtils.mapList(fileDescribers) { t: FileDescriber -> ContentUtils.toMessageAttachment(t) }!!
                val pathAttachments = ContentUtils.mapList(paths) { t: String -> ContentUtils.toMessageAttachmentFromPath(t) }!!
                attachments.addAll(pathAttachments)
                presenter?.addAttachments(attachments)
            }

            // Remaining attachment slots, computed as maxAttachments minus the current list size,
            // the same way as images and videos.
            override fun getSelectedCount(): Int {
                val max = presenter?.maxAttachments ?: 0
                var current = 0
                val attachmentsList = presenter?.getAttachmentList()
                if (attachmentsList != null) {
                    current = attachmentsList.size
                }
                return max - current
            }

            override fun onLimitReached() {
                ToastHelper.show(getString(R.string.file_attachment_max_num))
            }
        })
        homeworkSettingFunction.updatePunchType(3, false)
        homeworkSettingFunction.setPunchMode(punchMode)
        homeworkSettingFunction.setListener(object : HomeworkSettingFunction.EmptySettingListener() {
            override fun onSyncFileChanged(inited: Boolean) {
                presenter?.setInited(inited)
            }

            // This and the other settings below apply only when the presenter is the punch card
            // presenter; otherwise the change is dropped.
            override fun onResultOpenChanged(open: Boolean) {
                val presenter = presenter
                if (presenter is ReleaseSelectionPunchCardPresenter) {
                    presenter.open = open
                }
            }

            override fun onPunchModeChanged(mode: PunchCard.PunchMode) {
                // The mode change is only forwarded. This fragment's own punchMode and presenter
                // keep their old mode, so switching is up to the listener.
                modeListener?.onPunchModeChanged(mode)
            }

            override fun onSendTimeChanged(sendTime: String, isDraft: Boolean) {
                // The send time text is parsed into an offset, and the draft flag is passed along
                // with it.
                presenter?.setOffsetAndReady(StringHelper.parseDateText(sendTime), isDraft)
            }

            override fun onRemindTimeChanged(workTime: WorkTime?) {
                val presenter = presenter
                if (presenter is ReleaseSelectionPunchCardPresenter) {
                    presenter.workTime = workTime
                }
            }

            override fun onReplenishDaysChanged(days: Int) {
                val presenter = presenter
                if (presenter is ReleaseSelectionPunchCardPresenter) {
                    presenter.replenishDays = days
                }
            }

            override fun onLabelsChanged(labels: List<String>) {
                val presenter = presenter
                if (presenter is ReleaseSelectionPunchCardPresenter) {
                    presenter.filterMembers(labels)
                }
            }

            // Reports the value returned by the presenter's removeMissingFiles, or 0 when the
            // presenter is of another type.
            override fun getReplenishCount(): Int {
                val presenter = presenter
                return if (presenter is ReleaseSelectionPunchCardPresenter) {
                    presenter.removeMissingFiles()
                } else 0
            }
        })
        val myself = Myself.get()
        // The template function is added only for teachers, which matches the teacher-only trigger
        // in setupBottomView.
        if (myself.isTeacher) {
            requireView().findViewById<ReleaseBottomSelectView>(R.id.bottom_select_view).addFunction(templateFunction)
        }
        requireView().findViewById<ReleaseBottomSelectView>(R.id.bottom_select_view).addFunction(faceFunction)
        requireView().findViewById<ReleaseBottomSelectView>(R.id.bottom_select_view).addFunction(imageFunction)
        requireView().findViewById<ReleaseBottomSelectView>(R.id.bottom_select_view).addFunction(audioFunction)
        requireView().findViewById<ReleaseBottomSelectView>(R.id.bottom_select_view).addFunction(videoFunction)
        requireView().findViewById<ReleaseBottomSelectView>(R.id.bottom_select_view).addFunction(fileFunction)
        requireView().findViewById<ReleaseBottomSelectView>(R.id.bottom_select_view).addFunction(homeworkSettingFunction)
        // Both the title and the content field are registered with the bar.
        requireView().findViewById<ReleaseBottomSelectView>(R.id.bottom_select_view).addEditTexts(requireView().findViewById(R.id.et_msg_title), requireView().findViewById(R.id.et_msg_content))
    }

    override fun showPunchCard(time: Long, punchCard: PunchCard, list: List<OngoingPunchInfo>) {
        dialogHelper?.showOngoingPunchCard(time, punchCard, list)
    }

    override fun showWorkTime(time: WorkTime) {
        homeworkSettingFunction.setRemindTime(time)
    }

    override fun showPunchStatus(weekdays: List<String>, days: Int) {
        // The schedule view is inflated only on the first call, while the container is empty.
        // Later calls only refresh its texts, so repeated calls do not stack views.
        requireView().findViewById<FrameLayout>(R.id.parent_time).visibility = View.VISIBLE
        if (requireView().findViewById<FrameLayout>(R.id.parent_time).childCount <= 0) {
            val timeView = View.inflate(context, R.layout.view_punch_time, null)
            requireView().findViewById<FrameLayout>(R.id.parent_time).addView(timeView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            AccessibilityHelper.setDescriptionFromRes(timeView, R.string.punch_frequency_20032_24)
            timeView.setOnClickListener { dialogHelper?.showPunchCardTimeDialog() }
        }
        val textView = requireView().findViewById<TextView>(R.id.tv_punch_frequency)
        textView.text = ContentUtils.formatRepeatDays(weekdays)
        val value = presenter?.getCurrentOffset() ?: 0L
        // A missing presenter or an offset of 0 or less falls back to the current time. For
        // example, an offset of 0 means the day and end-date texts are computed from now.
        val offset = if (value <= 0L) System.currentTimeMillis() else presenter!!.getCurrentOffset()
        requireView().findViewById<TextView>(R.id.tv_punch_days_num).text = ContentUtils.getPunchDaysText(offset, weekdays, days)
        requireView().findViewById<TextView>(R.id.tv_punch_end_time).text = ContentUtils.getContinueDaysText(offset, days)
    }

    override fun showPunchSubject(subject: PunchSubject?) {
        if (subject == null) {
            // A null subject removes whatever question fragment sits in the container and shows
            // the add button again. These transactions use commit, so the fragment changes apply
            // asynchronously.
            val fragment = childFragmentManager.findFragmentById(R.id.parent_question)
            if (fragment != null) {
                childFragmentManager.beginTransaction().remove(fragment).commit()
            }
            requireView().findViewById<TextView>(R.id.btn_add_option).visibility = View.VISIBLE
        } else {
            val fragment = PunchSubjectFragment.newInstance(subject)
            // replace swaps out any earlier question fragment, so the container holds at most one.
            // The add button is hidden while a question is shown.
            childFragmentManager.beginTransaction().replace(R.id.parent_question, fragment).commit()
            requireView().findViewById<TextView>(R.id.btn_add_option).visibility = View.GONE
        }
    }

    override fun setPunchStep(days: Int) {
        // These last callbacks pass presenter data straight to the settings function: replenish
        // days here, and labels below.
        homeworkSettingFunction.setReplenishDays(days)
    }

    override fun showPunchRecords(list: List<String>) {
        homeworkSettingFunction.addLabels(list)
    }

}

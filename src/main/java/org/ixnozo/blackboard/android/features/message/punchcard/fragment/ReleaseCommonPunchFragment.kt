/*
 * Builds the screen for composing and releasing a common punch card message, on top of the shared
 * release-message fragment. On view creation it configures each bottom-panel function, routes
 * their picks and settings into the presenter, and registers the functions and the title and
 * content edit texts with the bottom panel. It then starts the presenter, which is created as a
 * PunchCardComposePresenter. The presenter calls back through the PunchCardView methods to fill in
 * the time view, remind time, replenish days and labels. Punch mode changes are forwarded to a
 * host listener resolved in onAttach.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.fragment

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import com.common.module.view.ToastHelper
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.model.Audio
import com.ixravel.logic.model.Image
import com.ixravel.logic.model.Message
import com.ixravel.logic.model.PunchCard
import com.ixravel.logic.model.WorkTime
import com.ixravel.logic.model.media.FileDescriber
import com.ixravel.logic.model.punch.OngoingPunchInfo
import com.ixravel.logic.model.template.Templet
import kotlinx.android.synthetic.main.fragment_release_msg.*
import kotlinx.android.synthetic.main.view_punch_time.*
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.common.fragment.BaseReleaseMsgFragment
import org.ixnozo.blackboard.android.features.message.common.helper.AccessibilityHelper
import org.ixnozo.blackboard.android.features.message.common.mvp.presenter.SendMessagePresenter
import org.ixnozo.blackboard.android.features.message.common.mvp.a.PunchCardView
import org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.functions.AudioFunction
import org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.functions.FileFunction
import org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.functions.SettingFunction as HomeworkSettingFunction
import org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.functions.ImageFunction
import org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.functions.TemplateFunction
import org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.functions.VideoFunction
import org.ixnozo.blackboard.android.features.message.punchcard.compose.PunchCardComposePresenter
import org.ixnozo.blackboard.android.support.album.model.AlbumImage
import org.ixnozo.blackboard.android.support.listener.FaceSelectListener
import org.ixnozo.blackboard.android.support.emoji.EmojiInfo
import org.ixnozo.blackboard.android.support.emoji.widget.AddFaceBottomView
import org.ixnozo.blackboard.android.support.video.model.VideoChooseResult
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.StringHelper

/**
 * 发布情况打卡
 */
class ReleaseCommonPunchFragment : BaseReleaseMsgFragment(), PunchCardView {

    companion object Factory {
        /**
         * @desc 构造实例
         * @param type 消息发布位置（班级或者圈子 MessageModule.RELEASE_CIRCLE）
         * @param classroomId 班级或圈子id
         * @param message 若非空则是重新发送消息
         * @param templateId 模板id
         */
        fun create(type: Int, count: Int = 1,
                   message: Message?, classroomId: String = "",
                   templateId: String = ""): ReleaseCommonPunchFragment {
            // The arguments Bundle is built by the base class, so the base class reads type,
            // count, message, classroomId and templateId back from it when it builds the
            // presenter.
            return ReleaseCommonPunchFragment().apply {
                arguments = BaseReleaseMsgFragment.createArguments(type, count, message, classroomId, templateId)
            }
        }
    }

    /**
     * This is null when neither the parent fragment nor the host context implements the interface,
     * and in that case mode changes are dropped.
     */
    private var listener: OnChangePunchModeListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val parent = parentFragment
        // The parent fragment is checked before the context, so an embedding fragment takes
        // priority over the hosting activity.
        if (parent is OnChangePunchModeListener) {
            listener = parent
        } else if (context is OnChangePunchModeListener) {
            listener = context
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The functions get their listeners and are added to the panel before the presenter
        // starts, and setupBottomSelect and attachTimeView expect them to be already added.
        setupReleaseFunctions()

        presenter?.start()
        setupBottomSelect()
        attachTimeView()
    }

    private fun setupBottomSelect() {
        // The template function is only added to the panel for teachers, which is why only
        // teachers get it opened here. Other users get the keyboard instead.
        if (Myself.get().isTeacher) {
            bottom_select_view.apply {
                triggerFunction(templateFunction)
            }
        } else {
            bottom_select_view.postDelayed({
                // The 300 ms post can run after the view is destroyed, so the null view check
                // skips the call then.
                if (view != null) bottom_select_view.showKeyboard()
            }, 300)
        }
    }

    /**
     * This returns the postDelayed result, or null when there is no view. After 500 ms it scrolls
     * the panel to the setting function and anchors the guide to it, but only if the fragment is
     * still added and visible.
     */
    private fun attachTimeView() = view?.postDelayed({
        if (isAdded && !isHidden) {
            bottom_select_view.scrollToFunction(homeworkSettingFunction)
            val functionView = bottom_select_view.findFunctionView(homeworkSettingFunction)
            functionView?.let {
                // 显示发布情况打卡引导
                dialogHelper?.showReleasePunchGuide(parent_time, functionView)
            }
        }
    }, 500)//刚进来滑动到时间选项的时候调用

    private fun setupReleaseFunctions() {
        templateFunction.apply {
            // Punch type 3 is also passed to updatePunchType below, so the templates and the
            // settings use the same type.
            templateType = 3
            setListener(object : TemplateFunction.TemplateSelectListener {
                override fun onTemplateSelected(template: Templet, index: Int) {
                    openTemplate(template, index)
                    bottom_select_view.refresh()
                }

            })
        }
        imageFunction.apply {
            setImageListener(object : ImageFunction.ImageListener {
                override fun getSelectedIndex(): Int {
                    // This is the number of image slots still free. For example, with a max of 9
                    // and 3 images chosen it gives 6. With no presenter it gives 0.
                    return (presenter?.maxImages ?: 0) - (presenter?.getImageList()?.size ?: 0)
                }

                override fun onImagesSelected(images: List<AlbumImage>?) {
                    // A null selection still produces an empty list, and that empty list is passed
                    // to addImages.
                    val list = mutableListOf<Image>()
                    images?.forEach {
                        list.add(ContentUtils.toImage(it))
                    }
                    presenter?.addImages(list)
                }

            })
        }
        faceFunction.apply {
            setFaceSelectListener(object : FaceSelectListener {
                override fun onDeleteClicked() {
                    // Emoji edits apply only while the content field has focus, so the title field
                    // is never changed by the face panel.
                    if (et_msg_content.hasFocus()) {
                        AddFaceBottomView.deleteFace(et_msg_content)
                    }
                }

                override fun onEmojiSelected(faceBean: EmojiInfo) {
                    if (et_msg_content.hasFocus()) {
                        AddFaceBottomView.insertFace(et_msg_content, faceBean.name)
                    }
                }

            })
        }
        audioFunction.apply {
            setAudioListener(object : AudioFunction.AudioListener {
                override fun onRecordSaved(audio: Audio?) {
                    if (audio == null) return
                    // A saved recording is added, while onAudioRecorded passes the audio to
                    // removeVoices, and both ignore a null audio.
                    presenter?.addVoices(mutableListOf(audio))
                }

                override fun onAudioRecorded(audio: Audio?) {
                    if (audio == null) return
                    presenter?.removeVoices(mutableListOf(audio))
                }

            })
        }
        videoFunction.apply {
            setListener(object : VideoFunction.VideoSelectListener {
                override fun onVideoChosen(bean: VideoChooseResult) {
                    // setVideos is given a one-element list, so the chosen video is handed over
                    // alone rather than appended.
                    presenter?.setVideos(mutableListOf(ContentUtils.toVideo(bean)))
                }

                override fun onNoVideo() {
                    ToastHelper.show(getString(R.string.file_video_max_num))
                }

                override fun getVideoCount(): Int {
                    return (presenter?.maxVideos ?: 0) - (presenter?.getVideoList()?.size ?: 0)
                }

            })
        }
        fileFunction.apply {
            setFileSelectListener(object : FileFunction.FileSelectListener {
                override fun onLimitReached() {
                    ToastHelper.show(getString(R.string.file_attachment_max_num))
                }

                override fun onFilesSelected(paths: ArrayList<String>, fileDescribers: List<FileDescriber>) {
                    // Attachments from file describers come first and attachments from raw paths
                    // are appended after them, and the combined list is passed to addAttachments
                    // in a single call. The non-null assertions mean mapList is expected to return
                    // a list here.
                    val list = ContentUtils.mapList(fileDescribers, FileDescriberToAttachmentMapper)!!
                    val pathList = ContentUtils.mapList(paths, PathToAttachmentMapper)!!
                    list.addAll(pathList)
                    presenter?.addAttachments(list)
                }

                override fun getSelectedCount(): Int {
                    return (presenter?.maxAttachments ?: 0) - (presenter?.getAttachmentList()?.size ?: 0)
                }
            })
        }
        homeworkSettingFunction.apply {
            // 配置打卡业务属性
            updatePunchType(3, false)
            setPunchMode(PunchCard.PunchMode.COMMON)
            // EmptySettingListener is subclassed, so only the callbacks this screen cares about
            // are overridden.
            setListener(object : HomeworkSettingFunction.EmptySettingListener() {
                override fun onSyncFileChanged(inited: Boolean) {
                    presenter?.setInited(inited)
                }

                override fun onSendTimeChanged(sendTime: String, isImmediate: Boolean) {
                    // The send time text is parsed by StringHelper.parseDateText before it is
                    // passed to the presenter together with the immediate flag.
                    presenter?.setOffsetAndReady(StringHelper.parseDateText(sendTime), isImmediate)
                }

                override fun onLabelsChanged(labels: List<String>) {
                    // Settings that only exist on PunchCardComposePresenter are silently ignored
                    // when the presenter is any other type.
                    if (presenter !is PunchCardComposePresenter) return
                    (presenter as PunchCardComposePresenter).filterMembers(labels)
                }

                override fun onResultOpenChanged(isOpened: Boolean) {
                    if (presenter !is PunchCardComposePresenter) return
                    (presenter as PunchCardComposePresenter).open = isOpened
                }

                override fun onRemindTimeChanged(time: WorkTime?) {
                    if (presenter !is PunchCardComposePresenter) return
                    (presenter as PunchCardComposePresenter).workTime = time
                }

                override fun onReplenishDaysChanged(days: Int) {
                    if (presenter !is PunchCardComposePresenter) return
                    (presenter as PunchCardComposePresenter).replenishDays = days
                }

                // This returns the count given by removeMissingFiles on the compose presenter, and
                // 0 for any other presenter.
                override fun getReplenishCount(): Int {
                    if (presenter !is PunchCardComposePresenter) return 0
                    return (presenter as PunchCardComposePresenter).removeMissingFiles()

                }

                override fun onPunchModeChanged(mode: PunchCard.PunchMode) {
                    // The mode change is not handled here. It goes to the host, which may swap in
                    // a different punch fragment.
                    listener?.onPunchModeChanged(mode)
                }
            })
        }
        if (Myself.get().isTeacher) bottom_select_view.addFunction(templateFunction)
        // The functions are added in this order, after the teacher-only template function.
        bottom_select_view.apply {
            addFunction(faceFunction)
            addFunction(imageFunction)
            addFunction(audioFunction)
            addFunction(videoFunction)
            addFunction(fileFunction)
            addFunction(homeworkSettingFunction)
            addEditTexts(et_msg_title, et_msg_content)
        }
    }

    /**
     * @desc 创建打卡发布使用的 presenter
     */
    override fun createPresenter(type: Int, count: Int, message: Message?, classroomId: String?, templateId: String?): SendMessagePresenter {
        // The base signature passes count after type, but the presenter constructor takes message
        // before count, so the arguments are reordered here.
        return PunchCardComposePresenter(type, message, count, classroomId, this, templateId)
    }

    /**
     * @desc 显示正在进行的打卡
     */
    override fun showPunchCard(id: Long, punchCard: PunchCard, groups: List<OngoingPunchInfo>) {
        // The dialog helper shows the ongoing punch card, with its id, the card and its groups, as
        // supplied by the presenter.
        dialogHelper?.showOngoingPunchCard(id, punchCard, groups)
    }

    /**
     * 使用工作时间对象刷新时间视图
     */
    override fun showWorkTime(time: WorkTime) {
        // The remind time is pushed into the setting function, and that function then controls how
        // it is displayed.
        homeworkSettingFunction.setRemindTime(time)
    }

    /**
     * 更新日常打卡设置页面结果显示，整体内容：
     * 重复xxx|打卡xxx/xxx天|结束提醒于xxx/xxx天后
     */
    override fun showPunchStatus(weekDays: List<String>, durations: Int) {
        parent_time.visibility = View.VISIBLE
        // The time view is inflated only once. Later calls find a child already present and only
        // refresh the three text fields.
        if (parent_time.childCount <= 0) {
            val timeView = View.inflate(hostContext, R.layout.view_punch_time, null)
            parent_time.addView(timeView, MATCH_PARENT, WRAP_CONTENT)
            AccessibilityHelper.setDescriptionFromRes(timeView, R.string.punch_frequency_20032_24)
            // A click first reports the view to EventDispatcher and then opens the punch time
            // dialog.
            timeView.setOnClickListener {
                EventDispatcher.onViewClick(it)
                dialogHelper?.showPunchCardTimeDialog()
            }
        }
        tv_punch_frequency.text = ContentUtils.formatRepeatDays(weekDays)
        // The presenter's scheduled offset is used as the start when it is positive, and otherwise
        // the current time is used. For example, an offset of 0, or no presenter, counts the days
        // from now.
        val datetime = if ((presenter?.getCurrentOffset() ?: 0L) > 0L) presenter!!.getCurrentOffset() else System.currentTimeMillis()
        tv_punch_days_num.text = ContentUtils.getPunchDaysText(datetime, weekDays, durations)
        tv_punch_end_time.text = ContentUtils.getContinueDaysText(datetime, durations)
    }

    /**
     * 配置打卡打卡是否允许补卡
     */
    override fun setPunchStep(state: Int) {
        // The state value is passed unchanged as the replenish days of the setting function.
        homeworkSettingFunction.setReplenishDays(state)
    }

    /**
     * 刷新显示打卡记录
     */
    override fun showPunchRecords(list: MutableList<String>) {
        // The records are added as labels on the setting function, and changes to them come back
        // through onLabelsChanged.
        homeworkSettingFunction.addLabels(list)
    }

    /**
     * 交互接口 - 告知宿主担当更改了打卡模式
     */
    interface OnChangePunchModeListener {
        /**
         * This is implemented by the parent fragment or the host activity, and it is called
         * whenever the setting function reports a new punch mode.
         */
        fun onPunchModeChanged(mode: PunchCard.PunchMode)
    }

    override fun onDestroyView() {
        // No extra cleanup is done here beyond what the base class does.
        super.onDestroyView()
    }
}

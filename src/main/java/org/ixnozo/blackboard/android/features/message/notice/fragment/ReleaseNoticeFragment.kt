/*
 * Builds the notice-publishing screen on top of BaseReleaseMsgFragment. When the view is created,
 * each bottom-bar function (template, face, image, audio, video, file, settings) gets a callback
 * that forwards the picked content or setting into the send presenter. Those functions and the
 * title and content editors are then registered with bottom_select_view. The presenter comes from
 * createPresenter as a NoticeMessagePresenter, and the settings callbacks cast back to that type
 * to reach its notice-only setters. After setup, teachers see the template picker opened, other
 * users get the keyboard, and a guide anchored to the settings button follows after 500 ms.
 */
package org.ixnozo.blackboard.android.features.message.notice.fragment

import android.os.Bundle
import android.view.View
import com.common.module.view.ToastHelper
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.model.Audio
import com.ixravel.logic.model.Image
import com.ixravel.logic.model.Message
import com.ixravel.logic.model.media.FileDescriber
import com.ixravel.logic.model.template.Templet
import kotlinx.android.synthetic.main.fragment_release_msg.*
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.common.fragment.BaseReleaseMsgFragment
import org.ixnozo.blackboard.android.features.message.common.mvp.a.EmptyMessageView
import org.ixnozo.blackboard.android.features.message.common.mvp.presenter.SendMessagePresenter
import org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.functions.FileFunction
import org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.functions.SettingFunction as HomeworkSettingFunction
import org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.functions.ImageFunction
import org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.functions.AudioFunction
import org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.functions.TemplateFunction
import org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.functions.VideoFunction
import org.ixnozo.blackboard.android.features.message.notice.mvp.presenter.NoticeMessagePresenter
import org.ixnozo.blackboard.android.support.album.model.AlbumImage
import org.ixnozo.blackboard.android.support.listener.FaceSelectListener
import org.ixnozo.blackboard.android.support.emoji.EmojiInfo
import org.ixnozo.blackboard.android.support.emoji.widget.AddFaceBottomView
import org.ixnozo.blackboard.android.support.video.model.VideoChooseResult
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.StringHelper

/**
 * 通知消息发布页
 */
class ReleaseNoticeFragment : BaseReleaseMsgFragment(), EmptyMessageView {
    public override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        // The base class must run first. initListeners then has to add the functions to
        // bottom_select_view before setupBottomView triggers one of them and postAttachEditor
        // scrolls to another.
        super.onViewCreated(view, savedInstanceState)

        initListeners()

        showOptimalScheme(R.string.message_optimal_scheme)
        // start is skipped when there is no presenter.
        sendPresenter?.start()

        setupBottomView()

        postAttachEditor()
    }

    private fun setupBottomView() {
        // 特殊处理，触发模板选择界面(如果是老师)
        if (Myself.get().isTeacher) {
            // templateFunction is only added to the bar for teachers in initListeners, so only
            // teachers trigger it here. Everyone else gets the keyboard after 300 ms, and only if
            // the fragment still has a view by then.
            bottom_select_view.triggerFunction(templateFunction)
        } else {
            // 模拟点击 点击默认显示键盘
            bottom_select_view.postDelayed({ if (view != null) bottom_select_view.showKeyboard() }, 300)
        }
    }

    private fun postAttachEditor() {
        // 模拟点击 编辑按钮
        view?.postDelayed({
            // The fragment's view may be gone when the 500 ms delay ends. Touching the synthetic
            // view properties then would fail, so the task stops.
            if (view == null) return@postDelayed
            bottom_select_view.scrollToFunction(homeworkSettingFunction)
            // If the settings function has no view in the bar, the guide is not shown.
            val bundView = bottom_select_view.findFunctionView(homeworkSettingFunction) ?: return@postDelayed
            dialogHelper?.showReleaseNoticeGuide(et_msg_content, bundView)
        }, 500)
    }

    private fun initListeners() {
        // 模板功能回调
        templateFunction.templateType = 1
        // templateType is set to 1 before the listener is attached. After a template is applied,
        // the bar is refreshed so its functions reflect the new content.
        templateFunction.setListener(object : TemplateFunction.TemplateSelectListener {
            override fun onTemplateSelected(template: Templet, selected: Int) {
                openTemplate(template, selected)
                bottom_select_view.refresh()
            }
        })
        // 图片选择回调
        imageFunction.setImageListener(object : ImageFunction.ImageListener {

            // A null selection still calls addImages, with an empty list.
            override fun onImagesSelected(data: List<AlbumImage>?) {
                val images: MutableList<Image> = mutableListOf()
                data?.forEach {
                    val image = ContentUtils.toImage(it)
                    images.add(image)
                }
                sendPresenter?.addImages(images)
            }

            // This returns the remaining image capacity, not an index. For example, with maxImages
            // 9 and 3 images already added it returns 6. With no presenter it returns 0.
            override fun getSelectedIndex(): Int = (sendPresenter?.maxImages ?: 0) - (sendPresenter?.getImageList()?.size ?: 0)
        })
        // 表情选择
        faceFunction.setFaceSelectListener(object : FaceSelectListener {
            override fun onDeleteClicked() {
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

        // 录音功能选择
        audioFunction.setAudioListener(object : AudioFunction.AudioListener{
            // A saved recording is added to the presenter's voices. A null audio is ignored.
            override fun onRecordSaved(audio: Audio?) {
                if (audio == null)
                    return

                sendPresenter?.addVoices(arrayListOf(audio))
            }

            // This callback removes the audio from the presenter rather than adding it. A null
            // audio is ignored.
            override fun onAudioRecorded(audio: Audio?) {
                if (audio == null)
                    return

                sendPresenter?.removeVoices(arrayListOf(audio))
            }

        })

        videoFunction.setListener(object : VideoFunction.VideoSelectListener{
            override fun onVideoChosen(bean: VideoChooseResult) {
                // setVideos replaces the presenter's video list with the single chosen video
                // instead of appending to it.
                sendPresenter?.let {
                    val video = ContentUtils.toVideo(bean)
                    it.setVideos(arrayListOf(video))
                }
            }

            // This gives the remaining video slots, max minus current. For example, a max of 1
            // with one video already set gives 0.
            override fun getVideoCount(): Int {
                return (sendPresenter?.maxVideos ?: 0) - (sendPresenter?.getVideoList()?.size ?: 0)
            }

            override fun onNoVideo() {
                ToastHelper.ToastUtils.show(getString(R.string.file_video_max_num))
            }

        })
        
        fileFunction.setFileSelectListener(object : FileFunction.FileSelectListener {
            override fun onFilesSelected(paths: ArrayList<String>, fileDescribers: List<FileDescriber>) {
                // The `!!` throws if mapList returns null. File describers are converted first,
                // and plain paths are appended after them, so the combined list keeps that order.
                val attachs = ContentUtils.mapList(fileDescribers) { t -> ContentUtils.toMessageAttachment(t) }!!
                val pathsAttachs = ContentUtils.mapList(paths) { t -> ContentUtils.toMessageAttachmentFromPath(t) }!!

                attachs.addAll(pathsAttachs)

                sendPresenter?.addAttachments(attachs)
            }

            override fun getSelectedCount(): Int {
                // This gives the remaining attachment slots, computed the same way as for images
                // and videos.
                return (sendPresenter?.maxAttachments ?: 0) - (sendPresenter?.getAttachmentList()?.size ?: 0)
            }

            override fun onLimitReached() {
                ToastHelper.ToastUtils.show(getString(R.string.file_attachment_max_num))
            }
        })

        // 设置功能回调
        homeworkSettingFunction.updatePunchType(1, false)
        // EmptySettingListener lets this object override just three callbacks. The first two act
        // only when the presenter is a NoticeMessagePresenter; otherwise the safe cast makes them
        // do nothing.
        homeworkSettingFunction.setListener(object : HomeworkSettingFunction.EmptySettingListener() {
            // Toggling the sync-file option is passed to the presenter as setInited.
            override fun onSyncFileChanged(selected: Boolean) {
                (sendPresenter as? NoticeMessagePresenter)?.setInited(selected)
            }

            // Toggling the notice-group option is passed to the presenter as setEditable.
            override fun onNoticeGroupChanged(checked: Boolean) {
                (sendPresenter as? NoticeMessagePresenter)?.setEditable(checked)
            }

            override fun onSendTimeChanged(sendTime: String, selected: Boolean) {
                // The displayed send-time text is parsed by StringHelper.parseDateText before it
                // reaches the presenter, together with whether timed sending is selected.
                sendPresenter?.setOffsetAndReady(StringHelper.parseDateText(sendTime), selected)
            }
        })

        //添加底部功能
        // 老师才能选择模版，但底部功能仍可以用
        if (Myself.get().isTeacher) {
            bottom_select_view.addFunction(templateFunction)
        }
        bottom_select_view.addFunction(faceFunction)
        bottom_select_view.addFunction(imageFunction)
        bottom_select_view.addFunction(audioFunction)
        bottom_select_view.addFunction(videoFunction)
        bottom_select_view.addFunction(fileFunction)
        bottom_select_view.addFunction(homeworkSettingFunction)
        // Both editors are registered with the bar, the title and the content.
        bottom_select_view.addEditTexts(et_msg_title, et_msg_content)
    }

    override fun createPresenter(
        msgClassify: Int, offset: Int, message: Message?, groupId: String?, groupType: String?
    ): SendMessagePresenter {
        // The constructor takes message before offset, the reverse of this method's parameter
        // order.
        return NoticeMessagePresenter(
            msgClassify, message, offset, groupId, this, groupType
        )
    }

    companion object {
        /**
         * 通知
         *
         * @param msgClassify 消息类别
         * @param classroomId 所属班级ID
         * @return Fragment
         */
        fun newInstance(
            msgClassify: Int, offset: Int, message: Message?, classroomId: String, templateId: String
        ): ReleaseNoticeFragment {
            val fragment = ReleaseNoticeFragment()
            // The shared base helper packs all five values into the argument bundle, so this
            // fragment holds no extra state of its own.
            val arguments = BaseReleaseMsgFragment.createArguments(
                msgClassify, offset, message, classroomId, templateId
            )
            fragment.arguments = arguments
            return fragment
        }
    }

}

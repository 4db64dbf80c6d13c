/*
 * Composes and publishes a topic message on top of BaseReleaseMsgFragment, with a
 * TopicPublishPresenter holding the draft. Each bottom-bar function (template, emoji, image,
 * audio, video, file, homework settings) gets a listener that turns picks into presenter calls,
 * and is then added to bottom_select_view. onViewCreated wires the listeners first, then starts
 * the presenter, then sets the opening bottom state by role. Picker limits are the presenter's
 * maximum minus what the draft already holds.
 */
package org.ixnozo.blackboard.android.features.message.topic.fragment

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
import org.ixnozo.blackboard.android.features.message.common.mvp.a.NoticeView
import org.ixnozo.blackboard.android.features.message.common.mvp.presenter.SendMessagePresenter
import org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.functions.AudioFunction
import org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.functions.FileFunction
import org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.functions.SettingFunction as HomeworkSettingFunction
import org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.functions.ImageFunction
import org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.functions.TemplateFunction
import org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.functions.VideoFunction
import org.ixnozo.blackboard.android.features.message.topic.chat.presenter.TopicPublishPresenter
import org.ixnozo.blackboard.android.support.album.model.AlbumImage
import org.ixnozo.blackboard.android.support.listener.FaceSelectListener
import org.ixnozo.blackboard.android.support.emoji.EmojiInfo
import org.ixnozo.blackboard.android.support.emoji.widget.AddFaceBottomView
import org.ixnozo.blackboard.android.support.video.model.VideoChooseResult
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.StringHelper

class ReleaseTopicFragment : BaseReleaseMsgFragment(), NoticeView {

    override fun createPresenter(
            type: Int,
            source: Int,
            msg: Message?,
            classroomId: String?,
            templateId: String?
    ): SendMessagePresenter {
        // The presenter takes msg before source, unlike the order of this method's parameters, so
        // keep the two orders apart when editing.
        return TopicPublishPresenter(type, msg, source, classroomId, this, templateId)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This must run before initBottomView, which triggers templateFunction, and
        // templateFunction is only added to bottom_select_view here.
        initListeners()

        setContentHint(R.string.chat_optimal_scheme)

        // The presenter is nullable, so start is skipped when none was created. Either way, the
        // listeners are already in place before it runs.
        presenter?.start()
        initBottomView()
    }

    /**
     * 根据数据初始基本设置
     */
    private fun initBottomView() {
        val myself = Myself.get()
        // This role check must match the one in initListeners, because only teachers have
        // templateFunction added to the bar.
        if (myself.isTeacher) {
            //如果是老师
            //初始化为模版选择
            bottom_select_view.triggerFunction(templateFunction)
        } else {
            // The keyboard opens after 300 ms. The view != null check skips it if the fragment's
            // view was destroyed in the meantime.
            bottom_select_view.postDelayed({
                if (view != null) bottom_select_view.showKeyboard()
            }, 300L)
        }
    }

    /**
     * 初始化各种操作
     */
    private fun initListeners() {
        //模版的选择
        templateFunction.templateType = 2
        // Picking a template opens it in the form and then refreshes the bar.
        templateFunction.setListener(object : TemplateFunction.TemplateSelectListener {
            override fun onTemplateSelected(template: Templet, index: Int) {
                openTemplate(template, index)
                bottom_select_view.refresh()
            }
        })

        //图片和拍照
        imageFunction.setImageListener(object: ImageFunction.ImageListener {
            // A null list still passes an empty list to addImages. Each album entry is converted
            // through ContentUtils.toImage.
            override fun onImagesSelected(images: List<AlbumImage>?) {
                val results = mutableListOf<Image>()
                images?.forEach { album ->
                    val image = ContentUtils.toImage(album)
                    results.add(image)
                }
                presenter?.addImages(results)
            }

            // This returns the number of image slots left. For example, maxImages 9 with 3 already
            // chosen gives 6, and with no presenter it gives 0 - 0 = 0.
            override fun getSelectedIndex(): Int {
                val maxCount = presenter?.maxImages ?: 0
                val alreadySize = presenter?.getImageList()?.size ?: 0
                return maxCount - alreadySize
            }
        })

        //表情的操作
        faceFunction.setFaceSelectListener(object: FaceSelectListener {
            // Emoji edits act only while the content field has focus, so the title field is never
            // changed by the face picker.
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

        //语音的操作
        audioFunction.setAudioListener(object : AudioFunction.AudioListener {
            // A null recording is ignored. A saved recording is wrapped in a one-item list and
            // added to the presenter's voices.
            override fun onRecordSaved(audio: Audio?) {
                audio ?: return
                presenter?.addVoices(mutableListOf(audio))
            }

            // A null audio is ignored. Otherwise the given audio is removed from the presenter's
            // voice list.
            override fun onAudioRecorded(audio: Audio?) {
                audio ?: return
                presenter?.removeVoices(mutableListOf(audio))
            }
        })

        //视频的操作
        videoFunction.setListener(object: VideoFunction.VideoSelectListener {
            override fun onVideoChosen(bean: VideoChooseResult) {
                // The chosen video is converted and passed to setVideos as a one-item list.
                presenter?.setVideos(mutableListOf(ContentUtils.toVideo(bean)))
            }

            // This returns the video slots left, computed as maxVideos minus the current video
            // count, in the same way as for images.
            override fun getVideoCount(): Int {
                val maxCount = presenter?.maxVideos ?: 0
                val alreadySize = presenter?.getVideoList()?.size ?: 0
                return maxCount - alreadySize
            }

            override fun onNoVideo() {
                val info = getString(R.string.file_video_max_num)
                ToastHelper.showToast(info)
            }
        })

        //文件的操作
        fileFunction.setFileSelectListener(object: FileFunction.FileSelectListener {
            // Describer-based attachments come first and path-based ones are appended after them,
            // so addAttachments receives them in that order. mapList must not return null here, or
            // the !! throws.
            override fun onFilesSelected(paths: ArrayList<String>, fileDescribers: List<FileDescriber>) {
                val originList = ContentUtils.mapList(fileDescribers) { t -> ContentUtils.toMessageAttachment(t) }!!
                val results = ContentUtils.mapList(paths) { t -> ContentUtils.toMessageAttachmentFromPath(t) }!!
                originList.addAll(results)
                presenter?.addAttachments(originList)
            }

            // This returns the attachment slots left. For example, maxAttachments 5 with 2
            // attached gives 3.
            override fun getSelectedCount(): Int {
                val maxCount = presenter?.maxAttachments ?: 0
                val alreadySize = presenter?.getAttachmentList()?.size ?: 0
                return maxCount - alreadySize
            }

            override fun onLimitReached() {
                val info = getString(R.string.file_attachment_max_num)
                ToastHelper.showToast(info)
            }
        })

        //作业设置的操作
        homeworkSettingFunction.updatePunchType(2, false)
        // Subclassing EmptySettingListener lets this listener override only the three callbacks
        // below.
        homeworkSettingFunction.setListener(object : HomeworkSettingFunction.EmptySettingListener() {
            override fun onSyncFileChanged(isSync: Boolean) {
                // The sync-file switch is passed straight to setInited.
                presenter?.setInited(isSync)
            }

            override fun onResultOpenChanged(isOpen: Boolean) {
                (presenter as? TopicPublishPresenter)?.setOpen(isOpen)
            }

            override fun onSendTimeChanged(sendTime: String, isSendImmediately: Boolean) {
                // The send-time text is parsed to a date value before it is handed over along with
                // the send-now flag.
                presenter?.setOffsetAndReady(StringHelper.parseDateText(sendTime), isSendImmediately)
            }

        })


        //如果是老师，那么模版是排在最前面的
        val myself = Myself.get()
        if (myself.isTeacher){
            bottom_select_view.addFunction(templateFunction)
        }

        // These functions follow the optional template in this call order.
        bottom_select_view.addFunction(faceFunction)
        bottom_select_view.addFunction(imageFunction)
        bottom_select_view.addFunction(audioFunction)
        bottom_select_view.addFunction(videoFunction)
        bottom_select_view.addFunction(fileFunction)
        bottom_select_view.addFunction(homeworkSettingFunction)

        val editTexts = arrayOf(et_msg_title, et_msg_content)
        // Both the title and content fields are registered with the bottom view.
        bottom_select_view.addEditTexts(*editTexts)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object Factory {
        /**
         * classroomId and templateId are non-null here, although createPresenter accepts nulls for
         * them. Both are packed into the arguments by createArguments.
         */
        fun newInstance(
                type: Int,
                source: Int,
                msg: Message?,
                classroomId: String,
                templateId: String
        ): ReleaseTopicFragment {
            val fragment = ReleaseTopicFragment()
            fragment.arguments = BaseReleaseMsgFragment.createArguments(type, source, msg, classroomId, templateId)
            return fragment
        }
    }
}

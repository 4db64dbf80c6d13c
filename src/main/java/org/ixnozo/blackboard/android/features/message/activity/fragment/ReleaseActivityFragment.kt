/*
 * Runs the screen for composing an activity message. createPresenter supplies a
 * ReleaseActivityPresenter as sendPresenter. setupCallbacks then wires each bottom-bar function,
 * so picked images, audio, video, files and settings go to that presenter and emoji edits go to
 * the content field. The capacity callbacks report the remaining slots as the presenter's maximum
 * minus its current list size. onViewCreated has to register the functions before
 * initBottomSelectView runs, because teachers get the template function triggered at once while
 * other users get the keyboard after a delay.
 */
package org.ixnozo.blackboard.android.features.message.activity.fragment

import android.os.Bundle
import android.view.View
import com.common.module.view.ToastUtils
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.model.Audio
import com.ixravel.logic.model.Image
import com.ixravel.logic.model.Message
import com.ixravel.logic.model.media.FileDescriber
import com.ixravel.logic.model.template.Templet
import kotlinx.android.synthetic.main.fragment_release_msg.*
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.activity.publish.presenter.ActivityPresenter as ReleaseActivityPresenter
import org.ixnozo.blackboard.android.features.message.common.fragment.BaseReleaseMsgFragment
import org.ixnozo.blackboard.android.features.message.common.mvp.presenter.SendMessagePresenter
import org.ixnozo.blackboard.android.features.message.common.mvp.a.MessageSelectView
import org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.functions.AudioFunction
import org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.functions.FileFunction
import org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.functions.SettingFunction as HomeworkSettingFunction
import org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.functions.ImageFunction
import org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.functions.TemplateFunction
import org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.functions.VideoFunction
import org.ixnozo.blackboard.android.support.album.model.AlbumImage
import org.ixnozo.blackboard.android.support.listener.FaceSelectListener
import org.ixnozo.blackboard.android.support.emoji.EmojiInfo
import org.ixnozo.blackboard.android.support.emoji.widget.AddFaceBottomView
import org.ixnozo.blackboard.android.support.video.model.VideoChooseResult
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.StringHelper

class ReleaseActivityFragment : BaseReleaseMsgFragment(), MessageSelectView {

    companion object {

        /**
         * The arguments are packed into the fragment's Bundle by createArguments, so they survive
         * when the framework recreates the fragment.
         */
        fun newInstance(
            fragmentId: Int,
            siblingId: Int,
            message: Message?,
            classroomId: String,
            templateId: String
        ): ReleaseActivityFragment {
            val fragment = ReleaseActivityFragment()
            fragment.arguments = BaseReleaseMsgFragment.createArguments(fragmentId, siblingId, message, classroomId, templateId)
            return fragment
        }
    }

    /**
     * Reached through MessageSelectView: the labels supplied by the presenter become choices in
     * the settings function.
     */
    override fun showOptions(list: List<String>) {
        homeworkSettingFunction.addLabels(list)
    }

    /**
     * The presenter takes message before siblingId, unlike this method's order, and it gets this
     * fragment as its view.
     */
    override fun createPresenter(fragmentId: Int, siblingId: Int, message: Message?, classroomId: String?, templateId: String?): SendMessagePresenter =
        ReleaseActivityPresenter(fragmentId, message, siblingId, classroomId, this, templateId)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must come before initBottomSelectView: for teachers the template function is added here,
        // and only after that can it be triggered.
        setupCallbacks()
        showOptimalScheme(R.string.activity_optimal_scheme)

        // The safe call skips start when no presenter exists.
        sendPresenter?.start()
        initBottomSelectView()
    }

    private fun initBottomSelectView() {
        // The !! throws if no current user is available.
        if (Myself.get()!!.isTeacher) {
            bottom_select_view.triggerFunction(templateFunction)
        } else {
            // After the 300 ms delay the fragment's view may already be destroyed, so the keyboard
            // is only shown while view is non-null.
            bottom_select_view.postDelayed({
                if (view != null) bottom_select_view.showKeyboard()
            }, 300)
        }
    }

    private fun setupCallbacks() {
        templateFunction.templateType = 5;
        templateFunction.setListener(
        object : TemplateFunction.TemplateSelectListener {
            // After a template is opened, the bottom view is refreshed so its functions reflect
            // the new content.
            override fun onTemplateSelected(template: Templet, selectType: Int) {
                openTemplate(template, selectType)
                bottom_select_view.refresh()
            }
        })
        imageFunction.setImageListener(object : ImageFunction.ImageListener {
            override fun getSelectedIndex(): Int {
                // Remaining image slots, for example maxImages 9 with 3 images already listed
                // gives 6. With no presenter the result is 0.
                return (sendPresenter?.maxImages ?: 0) - (sendPresenter?.getImageList()?.size ?: 0)
            }

            override fun onImagesSelected(selectedImages: List<AlbumImage>?) {
                // A null selection still sends an empty list to addImages.
                val images = ArrayList<Image>()
                selectedImages?.let {
                    for (albumImage in it) {
                        val image = ContentUtils.toImage(albumImage)
                        images.add(image)
                    }
                }
                sendPresenter?.addImages(images)
            }
        })
        faceFunction.setFaceSelectListener(object : FaceSelectListener {
            override fun onEmojiSelected(faceBean: EmojiInfo) {
                // Emoji input only changes the content field, and only while it has focus. Input
                // made while the title is focused is ignored.
                if (et_msg_content.hasFocus()) {
                    AddFaceBottomView.insertFace(et_msg_content, faceBean.name)
                }
            }

            override fun onDeleteClicked() {
                if (et_msg_content.hasFocus()) {
                    AddFaceBottomView.deleteFace(et_msg_content)
                }
            }
        })
        audioFunction.setAudioListener(object: AudioFunction.AudioListener {
            override fun onAudioRecorded(audio: Audio?) {
                if (audio == null) {
                    return
                }

                sendPresenter?.removeVoices(mutableListOf(audio))
            }

            // A null recording is ignored; otherwise the saved audio is added as a one-element
            // list.
            override fun onRecordSaved(audio: Audio?) {
                if (audio == null) {
                    return
                }

                sendPresenter?.addVoices(mutableListOf(audio))
            }
        })
        videoFunction.setListener(object: VideoFunction.VideoSelectListener {
            override fun getVideoCount(): Int {
                // Remaining video slots are computed the same way as images, falling back to 0
                // with no presenter.
                return (sendPresenter?.maxVideos ?: 0) - (sendPresenter?.getVideoList()?.size ?: 0)
            }

            override fun onVideoChosen(bean: VideoChooseResult) {
                // The chosen video is converted by ContentUtils.toVideo and passed as a
                // one-element list.
                sendPresenter?.setVideos(mutableListOf(ContentUtils.toVideo(bean)))
            }

            override fun onNoVideo() {
                ToastUtils.show(getString(R.string.file_video_max_num))
            }
        })
        fileFunction.setFileSelectListener(object: FileFunction.FileSelectListener {
            override fun getSelectedCount(): Int {
                // Remaining attachment slots, for example maxAttachments 5 with 2 attached gives
                // 3.
                return (sendPresenter?.maxAttachments ?: 0) -
                        (sendPresenter?.getAttachmentList()?.size ?: 0)
            }

            override fun onLimitReached() {
                ToastUtils.show(getString(R.string.file_attachment_max_num))
            }

            override fun onFilesSelected(paths: ArrayList<String>, fileDescribers: List<FileDescriber>) {
                // The !! throws if mapList returns null. Describer-based attachments come first
                // and path-based ones are appended after them, so this list must be mutable.
                val attachments = ContentUtils.mapList(fileDescribers, DescriberAttachmentConverter)!!
                attachments.addAll(ContentUtils.mapList(paths, PathAttachmentConverter)!!)
                sendPresenter?.addAttachments(attachments)
            }
        })
        homeworkSettingFunction.updatePunchType(5, false)
        // The safe cast to ReleaseActivityPresenter means label and result-visibility changes are
        // dropped for any other presenter type.
        homeworkSettingFunction.setListener(object: HomeworkSettingFunction.EmptySettingListener() {
            override fun onLabelsChanged(labels: List<String>) {
                (sendPresenter as? ReleaseActivityPresenter)?.updateTags(labels)
            }

            override fun onResultOpenChanged(resultOpen: Boolean) {
                (sendPresenter as? ReleaseActivityPresenter)?.setOpenFlag(resultOpen)
            }

            override fun onSendTimeChanged(sendTime: String, isDraft: Boolean) {
                // The send-time text is turned into an offset by StringHelper.parseDateText,
                // together with the draft flag.
                sendPresenter?.setOffsetAndReady(StringHelper.parseDateText(sendTime), isDraft)
            }

            override fun onSyncFileChanged(sync: Boolean) {
                sendPresenter?.setInited(sync)
            }
        })

        // Only teachers get the template function, which matches the teacher branch in
        // initBottomSelectView.
        if (Myself.get()!!.isTeacher) {
            bottom_select_view.addFunction(templateFunction)
        }

        bottom_select_view.addFunction(faceFunction)
        bottom_select_view.addFunction(imageFunction)
        bottom_select_view.addFunction(audioFunction)
        bottom_select_view.addFunction(videoFunction)
        bottom_select_view.addFunction(fileFunction)
        bottom_select_view.addFunction(homeworkSettingFunction)

        // Registers both the title and content fields with the bottom view, after all functions
        // have been added.
        bottom_select_view.addEditTexts(et_msg_title, et_msg_content)
    }
}

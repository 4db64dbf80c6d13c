/*
 * Drives comment and reply input for homework results. It uses the inline VoiceChatBar (through
 * VoiceChatBarController) when that bar is visible, and a VoiceChatDialog otherwise. Both paths
 * share the same send, voice and image handling, which turns typed text, one album image or a
 * recorded audio file into a CommentRequest passed to CommentRequestCallback. Shared state
 * (selectedImage, audioFile, audioDuration, deleteRequest) lives between calls. So setImages must
 * deliver the album pick, and the recorder callback must fill audioFile, before sendComment reads
 * them. Deleting works the same way: a delete request is stored first, and submitDeleteReason may
 * later reuse it with a reason.
 */
package org.ixnozo.blackboard.android.features.message.homework.delegate

import android.app.Activity
import android.text.TextUtils
import android.view.Gravity
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.common.module.rx.RxBusUtils
import com.common.module.view.ToastUtils
import com.google.common.base.Strings
import com.google.common.collect.Lists
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.facade.ClassroomUserFacade
import com.ixravel.logic.http.request.CommentDeleteRequest
import com.ixravel.logic.http.request.message.CommentRequest
import com.ixravel.logic.model.Audio
import com.ixravel.logic.model.HomeworkResult
import com.ixravel.logic.model.Image
import com.ixravel.logic.model.User
import com.ixravel.logic.model.template.CommentTemplate

import java.io.File

import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.growth.activity.EditReasonActivity
import org.ixnozo.blackboard.android.features.message.common.widget.voiceview.helper.VoiceChatBarController
import org.ixnozo.blackboard.android.features.message.homework.callback.CommentRequestCallback
import org.ixnozo.blackboard.android.features.message.homework.callback.HomeworkResultListSource
import org.ixnozo.blackboard.android.features.message.homework.dialog.QuickCommentsDialog
import org.ixnozo.blackboard.android.features.message.homework.model.HomeworkCommentDataWrapper
import org.ixnozo.blackboard.android.features.message.homework.model.HomeworkCommentMenu
import org.ixnozo.blackboard.android.features.message.homework.model.HomeworkCommentModel
import org.ixnozo.blackboard.android.model.CommentCommentTemplate
import org.ixnozo.blackboard.android.support.album.AlbumActivity
import org.ixnozo.blackboard.android.support.album.model.AlbumImage
import org.ixnozo.blackboard.android.support.audio.AudioPlayerManager
import org.ixnozo.blackboard.android.support.audio.audioitems.AudioHelper
import org.ixnozo.blackboard.android.support.audio.dialog.ReplyRecordDialog
import org.ixnozo.blackboard.android.support.audio.helper.AudioPlayHelper
import org.ixnozo.blackboard.android.support.file.util.FileUtil
import org.ixnozo.blackboard.android.support.media.activity.ImagePreviewPagerActivity
import org.ixnozo.blackboard.android.ui.dialog.ActionSheetDialog
import org.ixnozo.blackboard.android.ui.dialog.VoiceChatDialog
import org.ixnozo.blackboard.android.ui.dialog.menu.MenuProvider
import org.ixnozo.blackboard.android.ui.dialog.menu.PopupMenu
import org.ixnozo.blackboard.android.ui.widget.VoiceChatBar
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.StringHelper

/**
 * One instance serves one activity, which also hosts the album, image preview and edit-reason
 * screens launched from here.
 */
class HomeworkCommentDelegate(
    private val activity: Activity,
    private val homeworkId: String,
    private val listener: CommentRequestCallback,
    private val onHomeworkResultDataListener: HomeworkResultListSource,
    private val enableComments: Boolean
) {

    /**
     * Recording length in whole seconds, rounded from the recorder's milliseconds. It is only read
     * when audioFile is set.
     */
    private var audioDuration: Int = 0
    private var isPunchcard: Boolean = false

    /** 打卡作业定制化的评论弹窗 **/
    private var commentDialog: VoiceChatDialog? = null
    /**
     * Replaced by a new dialog on every showAudioRecordDialog call; bindRecordCallback binds to
     * whichever dialog is current.
     */
    private var recordDialog: ReplyRecordDialog? = null
    /**
     * Created lazily and cleared on dismiss, so the next popup after a dismiss gets a fresh
     * PopupMenu.
     */
    private var commentPopup: PopupMenu? = null

    /**
     * Set by the recorder callback and cleared after a comment is handed to the listener.
     */
    private var audioFile: File? = null
    /**
     * At most one image per comment: onSelectImage refuses to open the album while one is
     * selected.
     */
    private var selectedImage: AlbumImage? = null

    /** 统一 VoiceView 的逻辑类 **/
    private var voiceViewController: VoiceChatBarController? = null

    /** 删除评论回调 **/
    private var deleteRequest: CommentDeleteRequest? = null
    /**
     * Own comments are deleted at once. For anyone else's comment, an action sheet offers a plain
     * delete or a delete with notice. The second choice opens EditReasonActivity with request code
     * 1000, and the reason later comes back through submitDeleteReason.
     */
    private val commentDeleteCallback = object : HomeworkCommentModel.DeleteCallback {
        override fun onDeleteRequested(request: CommentDeleteRequest, isMy: Boolean) {
            // Kept so that submitDeleteReason can attach a reason to this same request later.
            deleteRequest = request
            if (isMy) {
                listener.onDeleteComment(request)
            } else {
                ActionSheetDialog(activity)
                    .addItem(ActionSheetDialog.Item(R.string.delete_comment) { _, _ ->
                        listener.onDeleteComment(request)
                    })
                    .addItem(ActionSheetDialog.Item(R.string.delete_comment_notify) { _, _ ->
                        EditReasonActivity.start(activity, 2, 1000)
                    })
                    .setTitleVisible(true)
                    .show()
            }
        }
    }

    /**
     * Opens the reply input for an existing comment. It does nothing when the comment's sender
     * can't be resolved in the result's classroom. The inline bar is preferred when it is present
     * and not GONE; otherwise a fresh dialog is built.
     */
    fun showReplyDialog(
        bean: HomeworkCommentDataWrapper,
        voiceView: VoiceChatBar?,
        canSubmitComment: Boolean,
        canSubmitReview: Boolean
    ) {
        // 回复评论，发送方有可能是家长，通过 ClassroomUserFacade 取用户对象
        val sender: User = ClassroomUserFacade.getInstance().getUserByIdAndClassroom(
            bean.commentData.sender, bean.homeworkResult.classroomId
        ) ?: return

        // The current user cannot reply to their own comment, so no input opens.
        if (sender.id == Myself.get().userId) {
            return
        }

        // 先尝试使用新的评论条
        if (voiceView != null && voiceView.visibility != View.GONE) {
            // 清空已选图片
            selectedImage = null

            // 初始化逻辑类
            voiceViewController = VoiceChatBarController(
                activity, voiceView
            ).also {
                it.setupInputHelper(
                    isPunchcard,
                    canSubmitComment,
                    CommentTemplate.Type.PUNCHCARD
                )
                bindVoiceViewCallbacks(it)
                it.chatBar?.setAlbumImage(selectedImage)
                it.target = bean
                // Reply drafts are keyed by the comment id, so drafts for different comments and
                // for the top-level comment (keyed by result id) stay apart.
                it.setDraftId(bean.commentData.comment.id)
                setupQuickReview(canSubmitReview, canSubmitComment, it.chatBar)
                // The hint names the sender by display name, falling back to the real name when
                // the display name is blank.
                it.setHintText(
                    activity.getString(
                        R.string.homework_reply_hint_content,
                        if (StringHelper.isNotBlank(sender.displayName)) sender.displayName else sender.realname
                    )
                )
                // Called unconditionally for replies, unlike showHomeworkCommentView, which calls
                // it only when isStudent is true.
                it.onSendComplete()
            }
        } else {
            selectedImage = null
            // An open dialog is dismissed before its reference is overwritten, so at most one
            // comment dialog is tracked and left open.
            if (commentDialog != null && commentDialog!!.isShowing) {
                commentDialog!!.dismissDialog()
            }

            commentDialog = VoiceChatDialog(activity)
                .also {
                    it.initHelper(
                        isPunchcard,
                        canSubmitComment,
                        CommentTemplate.Type.PUNCHCARD
                    )
                    bindDialogCallbacks(it)
                    it.chatBar?.setAlbumImage(selectedImage)
                    it.setTarget(bean)
                    setupQuickReview(canSubmitReview, canSubmitComment, it.chatBar)
                    it.setDraftId(bean.commentData.comment.id)

                    if (it.isShowing) {
                        return@also
                    }

                    // set hint and show
                    it.setHint(activity.getString(
                        R.string.homework_reply_hint_content,
                        if (StringHelper.isNotBlank(sender.displayName)) sender.displayName else sender.realname
                    ))
                    it.show()
                }
        }

    }

    /**
     * Sending routes by target type. A HomeworkResult gives a top-level comment with an empty
     * reply id; a HomeworkCommentDataWrapper gives a reply whose commentedId is the comment's id.
     * Any other target sends nothing.
     */
    private fun bindVoiceViewCallbacks(controller: VoiceChatBarController) {
        controller.setSendListener { v, text, selectedObject, isFromDoodle ->
            if (isFromDoodle) {
                selectedImage = null
            }
            when (val targetObject = controller.target) {
                is HomeworkResult -> {
                    sendComment(targetObject.id, text, "")
                }
                is HomeworkCommentDataWrapper -> {
                    sendComment(targetObject.homeworkResult.id, text, targetObject.commentData.comment.id)
                }
            }
            // The controller is released after every send attempt, including one that sendComment
            // rejects as empty.
            controller.release()
        }
        // The voice button opens the recorder with the same result-id and reply-id routing as text
        // sends.
        controller.setVoiceListener { v, selectedObject ->
            when (selectedObject) {
                is HomeworkResult -> {
                    showAudioRecordDialog(selectedObject.id, "")
                }
                is HomeworkCommentDataWrapper -> {
                    showAudioRecordDialog(selectedObject.homeworkResult.id, selectedObject.commentData.comment.id)
                }
            }
        }
        val chatBar = controller.chatBar
        chatBar.setOnActionListener(object : VoiceChatBar.ActionListener {
            override fun onViewImage() {
                // The preview always shows just the one selected image, starting at index 0, with
                // request code 200.
                val images = Lists.newArrayList(selectedImage)
                ImagePreviewPagerActivity.launch(activity, images, 0, true, 200)
            }

            override fun onSelectImage() {
                if (selectedImage != null) {
                    ToastUtils.show(R.string.image_comment_max_tips)
                    return
                }
                // Album picks come back under request code 1001 and only reach this class through
                // setImages.
                AlbumActivity.startAlbumWithExtras(activity, 0, 1, 0,
                    3, 1001, true)
            }
        })
    }

    /**
     * Same routing as bindVoiceViewCallbacks. The difference is that the dialog is dismissed after
     * a send, and also when the user switches to voice recording, so the recorder replaces it.
     */
    private fun bindDialogCallbacks(dialog: VoiceChatDialog) {
        dialog.setOnSendClickListener { v, text, selectedObject, isFromDoodle ->
            if (isFromDoodle) {
                selectedImage = null
            }
            when (val targetObject = dialog.getTarget()) {
                is HomeworkResult -> {
                    sendComment(targetObject.id, text, "")
                }
                is HomeworkCommentDataWrapper -> {
                    sendComment(targetObject.homeworkResult.id, text, targetObject.commentData.comment.id)
                }
            }
            dialog.dismiss()
        }
        dialog.setOnVoiceListener { v, selectedObject ->
            when (selectedObject) {
                is HomeworkResult -> {
                    showAudioRecordDialog(selectedObject.id, "")
                    dialog.dismiss()
                }
                is HomeworkCommentDataWrapper -> {
                    showAudioRecordDialog(selectedObject.homeworkResult.id, selectedObject.commentData.comment.id)
                    dialog.dismiss()
                }
            }
        }
        dialog.chatBar.setOnActionListener(object : VoiceChatBar.ActionListener {
            override fun onViewImage() {
                val images = Lists.newArrayList(selectedImage)
                ImagePreviewPagerActivity.launch(activity, images, 0, true, 200)
            }

            override fun onSelectImage() {
                if (selectedImage != null) {
                    ToastUtils.show(R.string.image_comment_max_tips)
                    return
                }
                AlbumActivity.startAlbumWithExtras(activity, 0, 1, 0,
                    3, 1001, true)
            }
        })
    }


    /**
     * Shows the long-press menu for a comment; comments with a null or empty sender are skipped.
     * The model gets commentDeleteCallback, so a delete chosen from the menu flows back into this
     * class.
     */
    fun showCommentPopup(view: View, homeworkResult: HomeworkResult, bean: HomeworkCommentDataWrapper, isMyTask: Boolean) {
        if (Strings.isNullOrEmpty(bean.commentData.sender)) { // 跳过没有发送者的评论
            return
        }
        if (commentPopup == null) {
            commentPopup = PopupMenu(activity)
        }
        val replyModel = HomeworkCommentModel(activity, homeworkResult.id, isMyTask, commentDeleteCallback)
        val menu = HomeworkCommentMenu(replyModel.isEnabled)
        menu.setReplyModel(replyModel)
        menu.setModel(bean.commentData)
        showPopup(view, menu)
    }

    /**
     * Does nothing when commentPopup is null.
     */
    private fun showPopup(v: View, provider: MenuProvider<*>) {
        commentPopup?.apply {
            setProvider(provider)
            // Clearing the field on dismiss makes the next showCommentPopup create a new
            // PopupMenu.
            setOnDismissListener { commentPopup = null }
            showFromProvider(v)
        }
    }

    fun playCommentAudio(itemView: View, bean: HomeworkCommentDataWrapper) {
        val c = bean.commentData.comment
        // playInView receives the comment id and the audio id, taken from the clicked comment.
        audioPlayerHelper
                .playInView(itemView, c.id, c.audio.id)
        RxBusUtils.postEvent("NOTIFY_DATA_SET_CHANGED", "NOTIFY_DATA_SET_CHANGED")
    }

    /**
     * 语音评论点击时播放模块内所有语音对象
     */
    fun playAudioModule(itemView: View, bean: HomeworkCommentDataWrapper) {
        // The playlist is built from every result in the list source together with the clicked
        // comment.
        val audios = AudioHelper.buildHomeworkCommentAudioList(onHomeworkResultDataListener.resultList, bean.commentData)
        audioPlayerHelper.playWrapper(itemView.context, audios)
    }

    /**
     * Created on first use by any play or stop call.
     */
    private val audioPlayerHelper: AudioPlayHelper by lazy { AudioPlayHelper() }

    /**
     * Submits an image comment. commentedId starts as "" for a top-level comment and becomes
     * parentId when that is non-empty. An empty image list is rejected with a toast, while a null
     * list is still submitted.
     */
    fun submitComment(resultId: String, images: List<Image>?, parentId: String?) {
        val request = CommentRequest()
        request.commentedId = ""
        request.resultId = resultId
        request.images = images
        if (!TextUtils.isEmpty(parentId)) {
            request.commentedId = parentId
        }
        if (images != null && images.isEmpty()) {
            ToastUtils.show(R.string.common_msg_null_tips)
        } else {
            listener.onSubmitComment(resultId, request)
        }
    }

    /**
     * Text and image take precedence over audio: the recording is attached only when content is
     * blank and no image is selected. Size is in whole kilobytes by integer division, e.g. 5000
     * bytes gives 4.
     */
    private fun sendComment(resultId: String, content: String?, replyId: String?) {
        val request = CommentRequest()
        request.resultId = resultId
        request.content = content
        request.commentedId = replyId

        // Local copy so the nullable field can be smart-cast below.
        val audioFile = this.audioFile
        var audio: Audio? = null
        if (audioFile != null && StringHelper.isBlank(content) && selectedImage == null) {
            audio = Audio()
            // The audio id holds the local file path.
            audio.id = audioFile.absolutePath
            audio.duration = audioDuration
            val ext = FileUtil.getExtension(audioFile.absolutePath)
            if (!TextUtils.isEmpty(ext)) {
                audio.fileExtension = ext
            }
            if (audioFile.exists()) {
                audio.size = (audioFile.length() / 1024).toInt()
            }
            request.audio = audio
        }
        if (audio != null) {
            AudioPlayerManager.getInstance().onAudioDeleted(audio)
        }

        if (selectedImage != null) {
            // The selected album image is converted with its isOriginal flag kept.
            val images = Lists.newArrayList(ContentUtils.toImage(File(selectedImage!!.path), selectedImage!!.isOriginal))
            request.images = images
        }

        // With empty content, no attached audio and no image, only a toast is shown and the
        // selected image and recording are kept for another try.
        if (TextUtils.isEmpty(content) && audio == null && selectedImage == null) {
            ToastUtils.show(R.string.common_msg_null_tips)
        } else {
            listener.onSubmitComment(resultId, request)
            // Reset after submitting so the next comment starts empty; only the dialog's bar is
            // refreshed here.
            selectedImage = null
            this.audioFile = null
            commentDialog?.chatBar?.setAlbumImage(selectedImage)
        }
    }

    /**
     * 设置快评信息
     */
    private fun setupQuickReview(canSubmitReview: Boolean, canSubmitComment: Boolean, voiceView: VoiceChatBar?) {
        // The quick-review button appears only when either permission is granted and a bar exists.
        // Choosing a template replaces the bar's text with that template's comment.
        if ((canSubmitReview || canSubmitComment) && voiceView != null) {
            voiceView.setQuickReview(0, activity.resources.getString(R.string.quick_comments_message_button)) {
                val quickComments = QuickCommentsDialog.Builder(activity)
                        .setSelectListener(object : QuickCommentsDialog.TemplateSelectListener {
                            override fun onTemplateSelected(commentTemplate: CommentCommentTemplate) {
                                voiceView.setEditTextContent(
                                    commentTemplate.commentTemplate?.comment
                                )
                            }
                        })
                // The cast requires the host activity to be an AppCompatActivity; any other
                // Activity throws ClassCastException here.
                quickComments.loadTemplatesAndShow((activity as AppCompatActivity).supportFragmentManager,
                        "QuickCommentsDialog")
            }
        }
    }

    /**
     * Opens a top-level comment on a result in the inline bar. The hint is set only when the
     * result's sender resolves in its classroom, and it uses the display name with no real-name
     * fallback.
     */
    fun showHomeworkCommentView(
        voiceView: VoiceChatBar?,
        homeworkResult: HomeworkResult,
        isStudent: Boolean,
        canSubmitReview: Boolean,
        canSubmitComment: Boolean
    ) {
        // 清空已选图片
        selectedImage = null

        // 初始化逻辑类
        voiceViewController = VoiceChatBarController(
            activity, voiceView
        ).also {
            it.setupInputHelper(
                isPunchcard,
                canSubmitComment,
                CommentTemplate.Type.PUNCHCARD
            )
            bindVoiceViewCallbacks(it)
            it.chatBar?.setAlbumImage(selectedImage)
            it.target = homeworkResult
            // Top-level drafts are keyed by the result id.
            it.setDraftId(homeworkResult.id)
            val sender: User? = ClassroomUserFacade.getInstance()
                .getUserByIdAndClassroom(homeworkResult.sender, homeworkResult.classroomId)
            setupQuickReview(canSubmitReview, canSubmitComment, it.chatBar)
            if (sender != null) {
                it.setHintText(
                    activity.getString(
                        R.string.homework_comment_hint_content,
                        sender.displayName
                    )
                )
            }

            // onSendComplete runs only for students; showHomeworkCommentDialog always passes true.
            if (isStudent) {
                it.onSendComplete()
            }
        }
    }

    /**
     * Chooses between the inline bar and a dialog for a top-level comment, using the same
     * visibility rule as showReplyDialog.
     */
    fun showHomeworkCommentDialog(homeworkResult: HomeworkResult, voiceView: VoiceChatBar?,
                                  canSubmitReview: Boolean, canSubmitComment: Boolean) {
        if (voiceView != null && voiceView.visibility != View.GONE) {
            showHomeworkCommentView(voiceView, homeworkResult, true, canSubmitReview, canSubmitComment)
        } else {
            // 清空已选图片
            selectedImage = null

            if (commentDialog != null && commentDialog!!.isShowing) {
                commentDialog!!.dismissDialog()
            }

            commentDialog = VoiceChatDialog(activity)
                    .also {
                        it.initHelper(
                            isPunchcard,
                            canSubmitComment,
                            CommentTemplate.Type.PUNCHCARD
                        )
                        bindDialogCallbacks(it)
                        it.chatBar?.setAlbumImage(selectedImage)
                        it.setTarget(homeworkResult)
                        it.setDraftId(homeworkResult.id)
                        setupQuickReview(canSubmitReview, canSubmitComment, it.chatBar)

                        if (it.isShowing) {
                            return@also
                        }

                        // set hint and show
                        val sender: User? = ClassroomUserFacade.getInstance()
                            .getUserByIdAndClassroom(homeworkResult.sender, homeworkResult.classroomId)
                        // Without a resolvable sender, the dialog shows without a custom hint.
                        if (sender != null) {
                            it.setHint(activity.getString(R.string.homework_comment_hint_content, sender.displayName))
                        }
                        it.show()
                    }
        }
    }

    /**
     * Does nothing until a delete has been requested. deleteRequest is not cleared afterwards, so
     * a second call resubmits the same request with the new reason.
     */
    fun submitDeleteReason(reason: String) {
        deleteRequest?.apply {
            this.desc = reason
            listener.onDeleteComment(this)
        }
    }

    /**
     * 评论条选择照片
     */
    fun setImages(list: List<AlbumImage>?) {
        // Only the first picked image is kept; a null or empty list clears the selection.
        selectedImage = if (list != null && list.isNotEmpty()) list[0] else null
        // Both the dialog bar and the inline bar are updated, since either may be the active
        // input.
        commentDialog?.chatBar?.setAlbumImage(selectedImage)
        voiceViewController?.chatBar?.setAlbumImage(selectedImage)
    }

    fun stopAudio() {
        audioPlayerHelper.stop()
    }

    /**
     * The right button sends an audio-only comment. Clearing the image and passing null content
     * lets sendComment attach the recording from bindRecordCallback, if one exists.
     */
    private fun showAudioRecordDialog(resultId: String, replyId: String?) {
        recordDialog = ReplyRecordDialog(activity, R.style.generalDialogStyle, 2)

        recordDialog?.apply {
            setRightClickListener { view ->
                selectedImage = null
                sendComment(resultId, null, replyId)
                if (isShowing) {
                    dismiss()
                }
            }

            window!!.apply {
                setGravity(Gravity.BOTTOM)
                setWindowAnimations(R.style.DialogAnimStyle)
            }

            show()
            // Applied after show(), once the window has been displayed.
            ContentUtils.setBottomWindowLayout(window!!)

            // Bound after show() to the dialog just created, since recordDialog now points to it.
            bindRecordCallback()
        }
    }

    /**
     * A null result or file clears audioFile, so a failed recording is not sent. Milliseconds
     * round to seconds, e.g. 1499 gives 1 and 1500 gives 2.
     */
    private fun bindRecordCallback() {
        recordDialog?.recordView?.apply {
            setRecordFileCallBack {
                if (it != null && it.file != null) {
                    audioFile = it.file
                    audioDuration = Math.round(it.millis!! / 1000.0F)
                } else {
                    audioFile = null
                }
            }
        }
    }
}

/*
 * Handles comment input for punch results. It opens a VoiceChatDialog for a result or an existing
 * comment, turns text, voice and image input into a PunchCommentRequest, and hands it to the
 * caller's CommentSubmitListener. The dialog's target decides the kind of request: a top-level
 * comment has an empty commentedId, and a reply carries the replied comment's id. The chosen
 * image, recorded file and duration are fields shared across the dialogs, and submitCommentRequest
 * reads them only after the chat bar or record callback has set them. The class also shows a
 * long-press option menu for comments and plays comment audio through a lazily created
 * AudioPlayHelper.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.delegate

import android.app.Activity
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import com.google.common.collect.Lists
import com.common.module.rx.RxBusUtils
import com.common.module.view.ToastUtils
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.http.request.PunchCommentRequest
import com.ixravel.logic.model.Audio
import com.ixravel.logic.model.Image
import com.ixravel.logic.model.punch.CommentData
import com.ixravel.logic.model.punch.PunchResult
import com.ixravel.logic.model.punch.PunchResultComment
import com.ixravel.logic.model.template.CommentTemplate
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.callback.ValueCallback2
import org.ixnozo.blackboard.android.features.message.punchcard.activity.PunchResultDetailActivity
import org.ixnozo.blackboard.android.features.message.punchcard.album.PunchResultListHelper
import org.ixnozo.blackboard.android.features.message.punchcard.listener.PunchResultSource
import org.ixnozo.blackboard.android.features.message.punchcard.model.CommentDataWrapper
import org.ixnozo.blackboard.android.features.message.punchcard.model.CommentOptionsDialog
import org.ixnozo.blackboard.android.features.message.punchcard.model.PunchResultCommentAdapter
import org.ixnozo.blackboard.android.support.album.AlbumActivity
import org.ixnozo.blackboard.android.support.album.model.AlbumImage
import org.ixnozo.blackboard.android.support.audio.AudioPlayerManager
import org.ixnozo.blackboard.android.support.audio.audioitems.AudioHelper
import org.ixnozo.blackboard.android.support.audio.dialog.ReplyRecordDialog
import org.ixnozo.blackboard.android.support.audio.helper.AudioPlayHelper
import org.ixnozo.blackboard.android.support.audio.module.RecordFile
import org.ixnozo.blackboard.android.support.audio.widget.AddUltimateRecordBottomView
import org.ixnozo.blackboard.android.support.file.util.FileUtil
import org.ixnozo.blackboard.android.support.media.activity.ImagePreviewPagerActivity
import org.ixnozo.blackboard.android.ui.dialog.VoiceChatDialog
import org.ixnozo.blackboard.android.ui.dialog.menu.MenuProvider
import org.ixnozo.blackboard.android.ui.dialog.menu.PopupMenu
import org.ixnozo.blackboard.android.ui.widget.VoiceChatBar
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.StringHelper
import java.io.File

/**
 * 打卡内容评论相关操作
 */
class PunchCommentDelegate(
        private val activity: Activity,
        private val punchCardId: String,
        private val listener: CommentSubmitListener,
        private val onPunchResultDataListener: PunchResultSource,
        private val editable: Boolean) {


    /**
     * Only one chat dialog is kept; showReplyDialog and showPunchResultComment dismiss a showing
     * one before replacing it.
     */
    private var commentPopup: VoiceChatDialog? = null
    private var recordDialog: ReplyRecordDialog? = null
    /**
     * Created on demand by showCommentEditor and set back to null when the menu is dismissed, so
     * the next long press after a dismissal builds a new PopupMenu.
     */
    private var resultCommentDialog: PopupMenu? = null

    /**
     * Set by the record callback and read by submitCommentRequest; showRecordDialog clears it so
     * an earlier recording is not sent with a new reply.
     */
    private var recordFile: File? = null
    /**
     * Whole seconds, rounded from the recorder's milliseconds.
     */
    private var recordDuration: Int = 0

    /**
     * Passed to initHelper of every chat dialog; nothing in this class reassigns it, so it stays
     * true.
     */
    private var visible = true
    /**
     * At most one image per comment; setSelectedImages keeps only the first entry of the list it
     * receives.
     */
    private var selectedImage: AlbumImage? = null

    private val audioPlayerHelper by lazy { AudioPlayHelper() }

    /**
     * 显示回复窗口
     */
    fun showReplyDialog(bean: CommentDataWrapper) {
        // Nothing happens when the comment has no sender.
        val sender = bean.commentData.sender
        if (null != sender) {
            // 不回复自己的评论
            if (sender.id == Myself.get().userId) return

            selectedImage = null

            // A new dialog is built for each reply, so its listeners and target belong to this
            // comment only.
            if (commentPopup != null && commentPopup!!.isShowing) {
                commentPopup!!.dismissDialog()
            }

            commentPopup = VoiceChatDialog(activity)
            commentPopup!!.initHelper(visible, editable, CommentTemplate.Type.PUNCHCARD)
            bindVoiceChatListeners(commentPopup!!)
            val chatBar = commentPopup!!.chatBar
            chatBar?.setAlbumImage(selectedImage)

            commentPopup!!.target = bean
            // The draft is keyed by the comment id, so each comment being replied to keeps its own
            // draft.
            commentPopup!!.setDraftId(bean.commentData.comment.id)

            if (!commentPopup!!.isShowing) {

                // Falls back to realname when displayName is null or blank.
                val hint: String? =
                        if (StringHelper.isNotBlank(sender.displayName))
                            sender.displayName
                        else
                            sender.realname

                commentPopup!!.setHint(activity.getString(R.string.reply_to, hint))
                commentPopup!!.show()
            }
        }
    }

    /**
     * Routes the send, voice and image actions of the given dialog back into this delegate; both
     * dialog builders call it right after initHelper.
     */
    private fun bindVoiceChatListeners(commentPopup: VoiceChatDialog) {

        commentPopup.setOnSendClickListener(object : VoiceChatBar.SendListener {
            override fun onSend(view: View, text: String, target: Any?, hasImage: Boolean) {
                if (hasImage) {
                    selectedImage = null
                }
                // The dialog target chooses the request: a PunchResult gives a top-level comment
                // with an empty commentedId, and a CommentDataWrapper gives a reply carrying the
                // comment id and the id of its result.
                val o = commentPopup.target
                if (o is PunchResult) {
                    val resultId = o.id
                    submitComment(resultId, text, "")
                } else if (o is CommentDataWrapper) {
                    val commentId = o.commentData.comment.id
                    val resultId = o.punchResult.id
                    submitComment(resultId, text, commentId)
                }
                commentPopup.dismiss()
            }
        })

        // The voice button uses the same target rules but opens the record dialog instead of
        // sending, then closes the chat dialog.
        commentPopup.setOnVoiceListener(VoiceChatBar.VoiceListener { view, target ->
            if (target is PunchResult) {
                val resultId = target.getId()
                showRecordDialog(resultId, "")
                commentPopup.dismiss()
            } else if (target is CommentDataWrapper) {
                val commentId = target.commentData.comment.id
                val resultId = target.punchResult.getId()
                showRecordDialog(resultId, commentId)
                commentPopup.dismiss()
            }
        })

        commentPopup.chatBar.setOnActionListener(object : VoiceChatBar.ActionListener {
            override fun onViewImage() {
                var index = 0

                val albums = Lists.newArrayList<AlbumImage>(selectedImage)
                ImagePreviewPagerActivity.launch(activity, albums, index, true, 200)
            }

            override fun onSelectImage() {
                // Only one image may be attached, so a second pick shows a tip instead of opening
                // the album.
                if (selectedImage != null) {
                    ToastUtils.show(R.string.image_comment_max_tips)
                } else {
                    AlbumActivity.startAlbumWithExtras(activity, 0, 1, 0,
                            3,
                            1001, true)
                }
            }
        })
    }

    /**
     * 显示评论-提供复制等操作
     */
    fun showCommentEditor(view: View, punchResult: PunchResult, bean: CommentDataWrapper, commentEditable: Boolean) {
        // A comment without an author gets no menu, and its row is not tinted.
        val comment = PunchResultListHelper.toComment(bean.commentData)

        if (comment.author == null) {
            return
        }
        // The row stays tinted until the menu's dismiss listener clears the background.
        view.setBackgroundColor(Color.parseColor("#EFE7D2"))

        if (resultCommentDialog == null) {
            resultCommentDialog = PopupMenu(activity)
        }

        // The adapter carries the result id, the punch card id and the editable flag; the options
        // dialog takes the adapter's enabled state and uses the adapter as its presenter.
        val adapter = PunchResultCommentAdapter(activity, punchResult.getId(), punchCardId, commentEditable)
        val optionsDialog = CommentOptionsDialog(adapter.isEnabled)
        optionsDialog.setPresenter(adapter)
        optionsDialog.setModel(CommentData(PunchResultComment(comment.id, comment.content), comment.author, comment.target))

        showCommentMenu(view, optionsDialog)
    }

    /**
     * Does nothing while resultCommentDialog is null; showCommentEditor creates it before calling
     * this.
     */
    private fun showCommentMenu(anchor: View, provider: MenuProvider<*>) {
        if (resultCommentDialog != null) {
            resultCommentDialog!!.setProvider(provider)
            // On dismiss, the anchor background is reset and the menu is dropped, so the next
            // showCommentEditor creates a new one.
            resultCommentDialog!!.setOnDismissListener {
                anchor.setBackgroundResource(0)
                resultCommentDialog = null
            }
            resultCommentDialog!!.showFromProvider(anchor)
        }
    }

    /**
     * 播放打卡/评论语音-列表元素内部显示
     */
    fun playAudio(itemView: View, bean: CommentDataWrapper) {
        val comment = bean.commentData.comment
        // Plays inside the item view, keyed by the comment id and audio id, then posts
        // NOTIFY_DATA_SET_CHANGED on the Rx bus so subscribers to that event are told the data
        // changed.
        audioPlayerHelper.playInView(itemView, comment.id, comment.audio.id)
        RxBusUtils.postEvent("NOTIFY_DATA_SET_CHANGED", "NOTIFY_DATA_SET_CHANGED")
    }

    /**
     * 点击声音列表，从选中的播放
     */
    fun playAudioList(itemView: View, bean: CommentDataWrapper) {
        // Builds the play list from all punch results of the data source together with the tapped
        // comment, then plays that list.
        val list = AudioHelper.buildPunchCommentAudioList(onPunchResultDataListener.punchResults, bean.commentData)
        val context = itemView.context
        audioPlayerHelper.playWrapper(context, list)
    }

    /**
     * 打开打卡详情
     */
    fun openDetail(punchResult: PunchResult, editable: Boolean, setHighlighted: Boolean, classroomId: String) {
        PunchResultDetailActivity.startFull(activity, punchResult, punchCardId, editable, setHighlighted, classroomId)
    }

    /**
     * Wraps the chosen image in a one-item list built from its file path and original flag; with
     * no image chosen, the list is null.
     */
    fun submitComment(resultId: String, content: String?, commentedId: String) {
        var images: List<Image>? = null
        if (selectedImage != null) {
            images = listOf(ContentUtils.toImage(File(selectedImage!!.path), selectedImage!!.isOriginal))
        }
        submitCommentRequest(resultId, content, commentedId, images)
    }

    /**
     * Builds the request and sends it through onSubmitComment, or shows a tip and returns when
     * there is nothing to send.
     */
    fun submitCommentRequest(resultId: String, content: String?, commentedId: String, images: List<Image>?) {
        val request = PunchCommentRequest()
        request.setResultId(resultId)
        request.setContent(content)
        request.setCommentedId(commentedId)
        request.setPunchCardId(punchCardId)
        var audio: Audio? = null
        // Audio is attached only when a recording exists, the text is blank and no image is
        // chosen, so text or an image takes precedence over a pending recording. For example, a
        // 5,000-byte file gives size 5000 / 1024 = 4.
        if (recordFile != null && StringHelper.isBlank(content) && selectedImage == null) {
            audio = Audio()
            audio.id = recordFile!!.absolutePath
            audio.duration = recordDuration

            val extension: String = FileUtil.getExtension(recordFile!!.absolutePath)
            if (!TextUtils.isEmpty(extension)) {
                audio.setFileExtension(extension)
            }
            if (recordFile!!.exists()) {
                audio.size = (recordFile!!.length() / 1024).toInt()
            }
            request.setAudio(audio)
        }
        // AudioPlayerManager receives onAudioDeleted with the built audio before the empty-content
        // check runs.
        if (audio != null) {
            AudioPlayerManager.getInstance().onAudioDeleted(audio)
        }
        request.setImages(images)

        // Blocks a submission with no text, no audio and a null or empty image list.
        if (TextUtils.isEmpty(content) && audio == null && (images == null || images.isEmpty())) {
            ToastUtils.show(R.string.common_msg_null_tips)
            return
        }
        // After the hand-off, the chosen image is cleared and the chat bar of any existing dialog
        // is refreshed to show no image.
        listener.onSubmitComment(resultId, request)
        selectedImage = null
        commentPopup?.let { it.chatBar?.setAlbumImage(selectedImage) }
    }

    /**
     * Sends an image comment through onSubmitReply; commentedId stays empty, meaning top-level,
     * unless a non-empty id is passed.
     */
    fun submitCommentWithImages(resultId: String, images: List<Image>?, commentedId: String?) {
        val request = PunchCommentRequest()
        request.setCommentedId("")
        request.setResultId(resultId)
        request.setPunchCardId(punchCardId)
        request.setImages(images)
        if (!TextUtils.isEmpty(commentedId)) {
            request.setCommentedId(commentedId)
        }

        // Only an empty list is stopped here; a null list goes on to the listener.
        if (images != null && images.isEmpty()) {
            ToastUtils.show(R.string.common_msg_null_tips)
            return
        }
        listener.onSubmitReply(resultId, request)
    }

    /**
     * Opens the bottom record dialog for a result or a reply; its right button submits with null
     * content, so submitCommentRequest takes the audio branch.
     */
    private fun showRecordDialog(resultId: String, commentedId: String) {
        val dialog = ReplyRecordDialog(activity, R.style.generalDialogStyle, 2)
        recordDialog = dialog
        // Clearing the file here means that a send without a new recording carries no audio and
        // hits the empty-content tip.
        recordFile = null
        dialog.setRightClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The image is cleared before submitting because audio is attached only when no
                // image is chosen.
                selectedImage = null
                submitComment(resultId, null, commentedId)
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
            }
        })
        val dialogWindow = dialog.window
        dialogWindow!!.setGravity(Gravity.BOTTOM)
        dialogWindow.setWindowAnimations(R.style.DialogAnimStyle)
        dialog.show()
        val window = dialog.window
        ContentUtils.setBottomWindowLayout(window!!)

        // initRecordCallback reads recordView from recordDialog, so it must run after that field
        // is assigned above.
        initRecordCallback()
    }

    private fun initRecordCallback() {
        val view: AddUltimateRecordBottomView? = recordDialog?.recordView
        if (view != null) {
            view.setRecordFileCallBack(object : ValueCallback2<RecordFile> {
                override fun accept(t: RecordFile?) {
                    // Example: 2,600 ms gives round(2.6) = 3 seconds. A null result clears the
                    // file; the old duration stays, but it is not used because audio needs a file.
                    if (t != null && t.file != null) {
                        recordFile = t.file
                        recordDuration = Math.round(t.millis!!.toFloat() / 1000f)
                    } else {
                        recordFile = null
                    }
                }
            })
        }
    }

    /**
     * 显示该条打卡的评论窗口
     */
    fun showPunchResultComment(item: PunchResult) {
        //每次打开，传入空相片
        selectedImage = null

        if (commentPopup != null && commentPopup!!.isShowing) {
            commentPopup!!.dismissDialog()
        }

        // Built the same way as in showReplyDialog, but the draft is keyed by the punch result id
        // and there is no check for the user's own post.
        commentPopup = VoiceChatDialog(activity)
        commentPopup!!.initHelper(visible, editable, CommentTemplate.Type.PUNCHCARD)
        bindVoiceChatListeners(commentPopup!!)

        val chatBar = commentPopup!!.chatBar
        chatBar?.setAlbumImage(selectedImage)

        commentPopup!!.target = item
        commentPopup!!.setDraftId(item.id)

        if (!commentPopup!!.isShowing) {
            // Without a sender, no hint is set.
            if (item.sender != null) {
                commentPopup!!.setHint(activity.getString(R.string.comment_to_record, item.sender.displayName))
            }
            commentPopup!!.show()
        }
    }

    fun setSelectedImages(images: List<AlbumImage>?) {
        // Null or empty input clears the choice, and any open dialog's chat bar is refreshed to
        // match.
        selectedImage = if (images == null || images.isEmpty()) null else images[0]
        commentPopup?.let { it.chatBar?.setAlbumImage(selectedImage) }
    }

    fun stopAudio() {
        audioPlayerHelper.stop()
    }

    /**
     * onSubmitComment receives text, voice or single-image comments from submitCommentRequest;
     * onSubmitReply receives image lists from submitCommentWithImages.
     */
    interface CommentSubmitListener {
        fun onSubmitComment(resultId: String, request: PunchCommentRequest)

        fun onSubmitReply(resultId: String, request: PunchCommentRequest)
    }

    companion object

}

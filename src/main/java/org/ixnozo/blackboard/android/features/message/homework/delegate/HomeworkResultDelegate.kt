/*
 * Handles the user actions on one homework's results for a host activity: detail and profile
 * screens, voice, audio, video, attachment and link playback, text copy, and the praise,
 * high-quality, mark, revisal, removal and revoke actions. Actions that need a server change are
 * not done here; they are handed to the AudioCallback listener with the result id and homework id.
 * The praise and high-quality flags are also changed in place on the HomeworkResult and announced
 * with a HOMEWORK_RESULT_DATA_CHANGED bus event. Across calls the delegate keeps a praise-busy
 * flag, a lazily built popup menu and a lazily built playlist helper.
 */
package org.ixnozo.blackboard.android.features.message.homework.delegate

import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.common.module.facade.base.ui.BaseActivity
import com.common.module.facade.service.impl.CommonDialogService
import com.common.module.rx.RxBusUtils
import com.common.module.view.ToastHelper
import com.common.module.view.dialog.CommonDialog
import com.common.module.view.dialog.DialogClickListener
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.facade.ClassroomUserFacade
import com.ixravel.logic.facade.HomeworkRepository
import com.ixravel.logic.model.Audio
import com.ixravel.logic.model.HomeworkResult
import com.ixravel.logic.model.HomeworkResultMark
import com.ixravel.logic.model.User
import com.ixravel.logic.model.Video
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.chat.activity.SlipMemberInfoActivity
import org.ixnozo.blackboard.android.features.message.common.widget.voiceview.VoiceView
import org.ixnozo.blackboard.android.features.message.homework.activity.HomeworkResultDetailActivity
import org.ixnozo.blackboard.android.features.message.homework.callback.AudioCallback
import org.ixnozo.blackboard.android.features.message.homework.callback.HomeworkResultSource
import org.ixnozo.blackboard.android.features.message.homework.callback.ImageViewCallback
import org.ixnozo.blackboard.android.features.message.homework.helper.HomeworkResultHelper2
import org.ixnozo.blackboard.android.features.message.homework.model.HomeworkAttachmentBean
import org.ixnozo.blackboard.android.features.message.homework.model.HomeworkLink
import org.ixnozo.blackboard.android.features.message.notice.activity.UserPraiseListActivity
import org.ixnozo.blackboard.android.features.user.activity.MeInfoActivity
import org.ixnozo.blackboard.android.support.attachment.FileOpenChooserActivity
import org.ixnozo.blackboard.android.support.audio.AudioPlayerManager
import org.ixnozo.blackboard.android.support.audio.audioitems.AudioHelper
import org.ixnozo.blackboard.android.support.audio.helper.PlayListDialogHelper
import org.ixnozo.blackboard.android.support.flutter.CommentUrlBuilder
import org.ixnozo.blackboard.android.support.flutter.FlutterRouter
import org.ixnozo.blackboard.android.support.helper.FlyAnimationHelper
import org.ixnozo.blackboard.android.support.video.compress.VideoPlayer2
import org.ixnozo.blackboard.android.ui.dialog.OutterLoadingDialog
import org.ixnozo.blackboard.android.ui.dialog.MarkHomeworkResultDialog
import org.ixnozo.blackboard.android.ui.dialog.RevisalHomeworkResultDialog
import org.ixnozo.blackboard.android.ui.dialog.menu.PopupMenu
import org.ixnozo.blackboard.android.ui.widget.popup.FloatAnimator
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.NetworkUtils

/**
 * homeworkId is the homework these results belong to. Several methods take their own homeworkId
 * argument, which shadows this field inside them, while togglePraise, toggleHighQuality and
 * openDetail use the field.
 */
class HomeworkResultDelegate(private val activity: BaseActivity,
                             private val homeworkId: String,
                             private val resultSource: HomeworkResultSource?,
                             private val listener: AudioCallback) {

    // 加载进度窗
    private val loadingDialog by lazy {
        OutterLoadingDialog(activity)
    }

    /**
     * True while the praise fly animation runs; togglePraise returns immediately during that time,
     * so taps during the animation do not flip the praise again.
     */
    private var praiseBusy = false

    private val likeAnimationHelper = FlyAnimationHelper(activity)
    /**
     * Created on the first showCopyMenu call and reused after that.
     */
    private var copyDialog: PopupMenu? = null
    /**
     * Shared by playAudio and openAttachment and created on first use by either, so both feed the
     * same playlist helper.
     */
    private var audioHelper: PlayListDialogHelper? = null

    fun openDetail(homeworkResult: HomeworkResult) {
        // A null sender is passed on as an empty string.
        HomeworkResultDetailActivity.start(activity, homeworkId, homeworkResult.sender ?: "")
    }

    fun openProfile(homeworkResult: HomeworkResult) {
        val myself = Myself.get()
        // The current user's own result opens their own info screen instead of a member card.
        if (myself.userId == homeworkResult.sender) {
            activity.startActivity(Intent(activity, MeInfoActivity::class.java))
            return
        }
        // For any other sender, the user is looked up within the result's classroom.
        val user = ClassroomUserFacade.getInstance().getUserByIdAndClassroom(homeworkResult.sender, homeworkResult.classroomId)
        SlipMemberInfoActivity.start(activity, user, 0)
    }

    fun revokeIfSender(homeworkResult: HomeworkResult, homeworkId: String, confirmed: Boolean) {
        val myself = Myself.get()
        // Only the sender gets the confirm dialog; for anyone else the call does nothing.
        if (myself.userId == homeworkResult.sender) {
            showRevokeDialog(homeworkResult.id)
        }
    }


    fun playVoice(itemView: View, index: Int, homeworkResult: HomeworkResult) {
        // Views that are not a VoiceView are ignored.
        if (itemView is VoiceView) {
            val manager = AudioPlayerManager.getInstance()
            // The voice is preloaded under the result id and audio id. The callback toggles this
            // VoiceView's play state and gets index both as its index and as its PlaybackHost tag.
            manager.preload(itemView.getContext(), homeworkResult.id, homeworkResult.audio.id,
                    VoicePlayCallback(itemView, index, index))
        }
    }

    fun playAudio(itemView: View, homeworkResult: HomeworkResult) {
        if (audioHelper == null) {
            audioHelper = PlayListDialogHelper(273)
        }
        // The playlist is built from every result the source holds, with the start index pointing
        // at homeworkResult. Without a source, the helper is created but nothing is played.
        resultSource?.getResults()?.let { sources ->
            val playlist = AudioHelper.buildHomeworkResultAudioList(sources, homeworkResult)
            audioHelper!!.setPlayData(itemView.getContext(), playlist.items, playlist.index)
        }
    }

    fun showCopyMenu(itemView: View, homeworkResult: HomeworkResult): Boolean {
        if (copyDialog == null) {
            copyDialog = PopupMenu(activity)
        }
        copyDialog?.let {
            // The item's listener captures this call's result and view, so the text that gets
            // copied is from the result passed here.
            it.addItem(R.string.msg_copy, CopyClickListener(homeworkResult, itemView))
            it.showFromProvider(itemView)
        }
        return true
    }

    /**
     * Flips the current user's praise on the result in place and returns the same object. It
     * returns early while the fly animation is still running.
     */
    fun togglePraise(itemView: View, homeworkResult: HomeworkResult, lightUpIv: ImageView): HomeworkResult {
        if (praiseBusy) {
            return homeworkResult
        }
        // praise is the state before the toggle. Praising, when praise is false, plays the fly
        // animation; un-praising does not.
        val praise = homeworkResult.isPraise
        // When offline, nothing changes and only a toast is shown.
        if (NetworkUtils.isConnected(itemView.context)) {
            if (!praise) {
                likeAnimationHelper.playFly(lightUpIv, object : FloatAnimator.NoOpAnimationListener() {
                    override fun onStart() {
                        praiseBusy = true
                    }

                    override fun onEnd() {
                        praiseBusy = false
                    }
                })
            }
            // Example: current user u, praise false and list [a] gives [a, u]; praise true and
            // list [a, u] gives [a].
            homeworkResult.praiseList = updatePraiseList(praise, homeworkResult.praiseList)
            // The listener receives the new state, which is !praise.
            listener.onAudioFlag(homeworkId, homeworkResult.id, !praise)
            RxBusUtils.postEvent("HOMEWORK_RESULT_DATA_CHANGED", homeworkResult)
        } else {
            ToastHelper.ToastUtils.show(R.string.network_unavailable)
        }
        return homeworkResult
    }

    /**
     * Follows the same pattern as togglePraise, but with no busy guard and no animation: the flag
     * is flipped on the object first, then the listener receives the new value.
     */
    fun toggleHighQuality(itemView: View, homeworkResult: HomeworkResult): HomeworkResult {
        val highQuality = homeworkResult.isHighQuality
        if (NetworkUtils.isConnected(itemView.context)) {
            homeworkResult.isHighQuality = !highQuality
            listener.onAudioFlagCleared(homeworkId, homeworkResult.id, homeworkResult.isHighQuality)
            RxBusUtils.postEvent("HOMEWORK_RESULT_DATA_CHANGED", homeworkResult)
        } else {
            ToastHelper.ToastUtils.show(R.string.network_unavailable)
        }
        return homeworkResult
    }

    // 订正
    fun showRevisalDialog(itemView: View, homeworkResult: HomeworkResult, homeworkId: String) {
        // 弹出订正
        val dialog = RevisalHomeworkResultDialog.create(object : RevisalHomeworkResultDialog.ResultListener {
            override fun submit(text: String, audio: Audio?) {
                // The listener gets the result id first and homeworkId second.
                listener.onAudioRecord(homeworkResult.id, homeworkId, text, audio)
            }
        })
        dialog.show(activity.supportFragmentManager, "RevisalHomeworkResultDialog")
    }

    fun removeResult(itemView: View, homeworkResult: HomeworkResult, homeworkId: String) {
        // Only forwards the two ids to the listener; nothing is changed locally.
        listener.onAudioPair(homeworkResult.id, homeworkId)
    }

    fun showMarkDialog(itemView: View, homeworkResult: HomeworkResult, homeworkId: String) {
        // Users with rank access in the result's classroom get the comment page through
        // FlutterRouter; everyone else gets the native mark dialog.
        if (ClassroomUserFacade.getInstance().hasRankAccess(homeworkResult.classroomId)) {
            val url = CommentUrlBuilder.buildHomeworkUrl(homeworkResult.sender,
                    homeworkResult.classroomId, homeworkId, homeworkResult.id)
            FlutterRouter.openUrl(activity, url)
        } else {
            // The mark type offered comes from the homework, not from the result's existing mark.
            val type = HomeworkRepository.getInstance().getResultMarkType2(homeworkId)
            // Pre-selects the existing score only when the result already has a STAR or SCORE
            // mark; otherwise the dialog's default is null.
            val defaultPosition = run {
                val resultMark = homeworkResult.resultMark
                if (resultMark != null && (resultMark.resultMarkType == HomeworkResultMark.Type.STAR
                                || resultMark.resultMarkType == HomeworkResultMark.Type.SCORE)) run {
                    resultMark.getScore()
                } else run {
                    null
                }
            }
            // 弹出评价
            val dialog = MarkHomeworkResultDialog.create(object : MarkHomeworkResultDialog.OnMarkListener {
                override fun onMarked(type: HomeworkResultMark.Type, position: Int) {
                    // The listener receives type.desc, not the enum itself, together with the
                    // chosen position.
                    listener.onAudioPosition(homeworkResult.id, homeworkId, type.desc, position)
                }
            }, type, defaultPosition)
            dialog.show(activity.supportFragmentManager, "MarkHomeworkResultDialog")
        }
    }

    fun showMoreMenu(itemView: View, homeworkResult: HomeworkResult, homeworkId: String, moreIv: ImageView) {
        // The popup callbacks are mapped to actions: onImageStart toggles high quality,
        // onImageFailed opens marking and onImageLoaded toggles praise.
        HomeworkResultHelper2.showResultMorePopup(activity, itemView,
                -60.0f, 48.0f, homeworkResult, 2,
                object : ImageViewCallback {
                    // 优质
                    override fun onImageStart() {
                        toggleHighQuality(itemView, homeworkResult)
                    }

                    // 评价
                    override fun onImageFailed() {
                        showMarkDialog(itemView, homeworkResult, homeworkId)
                    }

                    // 点赞
                    override fun onImageLoaded(imageView: ImageView) {
                        // The ImageView handed to the callback is not used; the fly animation
                        // starts from moreIv.
                        togglePraise(itemView, homeworkResult, moreIv)
                    }
                }
        )
    }

    fun playVideo(video: Video) {
        // Dismisses the audio player notification before the video starts. The cast throws if the
        // host activity is not a FragmentActivity.
        AudioPlayerManager.getInstance().dismissNotification()
        VideoPlayer2.getInstance().play(activity as FragmentActivity, video)
    }

    fun openAttachment(bean: HomeworkAttachmentBean) {
        // Audio attachments go into the shared playlist helper, starting at this attachment among
        // the results' attachments. Every other type opens through the file chooser.
        if (bean.attachmentType == "ATTACHMENT_AUDIO") {
            if (audioHelper == null) {
                audioHelper = PlayListDialogHelper(273)
            }
            resultSource?.getResults()?.let { results ->
                val playlist = AudioHelper.buildHomeworkResultAttachmentAudioList(results, bean.attachment)
                audioHelper!!.setPlayData(activity, playlist.items, playlist.index)
            }
        } else {
            FileOpenChooserActivity.start(activity, bean.attachment)
        }
    }

    fun openLink(bean: HomeworkLink) {
        ContentUtils.openUrl(activity, bean.linkUrl)
    }

    fun showPraiseList(homeworkResult: HomeworkResult) {
        val praiselist = homeworkResult.praiseList
        // A null or empty praise list opens nothing.
        if (praiselist != null && !praiselist.isEmpty()) {
            val list = ArrayList<User>()
            for (id in praiselist) {
                val user = ClassroomUserFacade.getInstance().getUserByIdAndClassroom(id,
                        homeworkResult.classroomId)
                // Praisers not found in the classroom are left out, so the list shown can be
                // shorter than praiseList.
                if (user != null) {
                    list.add(user)
                }
            }
            UserPraiseListActivity.start(activity, list, "TYPE_HOMEWORK")
        }
    }

    // 在点赞列表中加入或移除当前用户
    private fun updatePraiseList(praise: Boolean, praiseList: MutableList<String>?): MutableList<String> {
        // Mutates and returns the given list when there is one. A fresh list is created only when
        // adding to a null list.
        val myself = Myself.get()
        val userId = myself.userId
        var arrayList = praiseList
        var exist: Boolean
        if (!praise) {
            if (arrayList == null) {
                arrayList = ArrayList()
                exist = false
            } else if (arrayList.size > 0) {
                exist = arrayList.contains(userId)
            } else {
                exist = false
            }
            // Adding skips the user if they are already present, so the user appears at most once.
            if (!exist) {
                arrayList.add(userId)
            }
        } else if (arrayList != null && arrayList.size > 0) {
            // Removing drops only the first match. The loop breaks right after removeAt, so no
            // index is read from the shrunk list.
            for (i in 0 until arrayList.size) {
                if (arrayList.get(i) == userId) {
                    arrayList.removeAt(i)
                    break
                }
            }
        }
        return arrayList!!
    }

    /**
     * The confirm button hands the result id to the listener's onStringResult and then closes the
     * dialog; cancel only closes it.
     */
    private fun showRevokeDialog(resultId: String) {
        (CommonDialogService.peekInstance().createDialog(activity)
                .setTitle(R.string.tips_title) as CommonDialog.Builder).setMessage(R.string.homework_personal_detail_recall_content)
                .addButton(activity.getString(R.string.dialog_cancel), DismissDialogListener(), null)
                .addButton(activity.getString(R.string.dialog_confirm), object : DialogClickListener {
                    override fun onClick(dialog: CommonDialog) {
                        listener.onStringResult(resultId)
                        dialog.dismiss()
                    }
                }, null)
                .show(activity.supportFragmentManager, "homework_result_me_revoke_dialog")
    }


}

/*
 * Handles the user actions on one punch-card result: opening its detail, the sender's profile and
 * the praise list, revoke and shield menus, voice and playlist audio, a copy menu, praise toggling
 * and video. It is built with a host activity, the card id, a source of the current result list
 * and a PunchResultListener. Screens and dialogs are opened directly. Revoking, praising,
 * abandoning and shield-and-notify are handed to the listener once the user confirms or taps.
 * Shared state is a reused popup menu, a lazily built playlist helper and a flag that the praise
 * animation holds while it runs.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.delegate

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.common.module.facade.service.impl.CommonDialogService
import com.common.module.rx.RxBusUtils
import com.common.module.view.ToastHelper
import com.common.module.view.dialog.CommonDialog
import com.common.module.view.dialog.DialogClickListener
import com.ixravel.commons.StringUtils
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.model.User
import com.ixravel.logic.model.Video
import com.ixravel.logic.model.punch.PunchResult
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.chat.activity.SlipMemberInfoActivity
import org.ixnozo.blackboard.android.features.message.common.widget.voiceview.VoiceView
import org.ixnozo.blackboard.android.features.message.notice.activity.UserPraiseListActivity
import org.ixnozo.blackboard.android.features.message.punchcard.activity.PunchResultDetailActivity
import org.ixnozo.blackboard.android.features.message.punchcard.listener.PunchResultListSource
import org.ixnozo.blackboard.android.features.user.activity.MeInfoActivity
import org.ixnozo.blackboard.android.support.audio.AudioPlayerManager
import org.ixnozo.blackboard.android.support.audio.PlaybackHost
import org.ixnozo.blackboard.android.support.audio.audioitems.AudioHelper
import org.ixnozo.blackboard.android.support.audio.helper.PlayListDialogHelper
import org.ixnozo.blackboard.android.support.helper.FlyAnimationHelper
import org.ixnozo.blackboard.android.support.video.compress.VideoPlayer2
import org.ixnozo.blackboard.android.ui.dialog.ActionSheetDialog
import org.ixnozo.blackboard.android.ui.dialog.menu.PopupMenu
import org.ixnozo.blackboard.android.ui.widget.popup.FloatAnimator
import org.ixnozo.blackboard.android.utils.ClipboardUtils
import org.ixnozo.blackboard.android.utils.NetworkUtils

/**
 * The activity hosts every screen and dialog, punchCardId goes to the detail screen, and
 * personalListener supplies the whole list for playlist playback.
 */
class PunchResultDelegate(private val activity: FragmentActivity,
                          private val punchCardId: String,
                          private val personalListener: PunchResultListSource,
                          private val listener: PunchResultListener) {
    /**
     * Runs the fly animation that togglePraise starts when a praise is added.
     */
    private val helper = FlyAnimationHelper(activity)
    /**
     * Created on the first showCopyMenu call and reused after that.
     */
    private var dialogMenu: PopupMenu? = null
    // Set while the light-up animation runs, so repeated taps are ignored
    private var praiseDisabled: Boolean = false
    /**
     * Null until startAudio first runs, then reused so every playlist request goes through one
     * helper.
     */
    private var audioHelper: PlayListDialogHelper? = null

    /**
     * The check flags and classroom id reach the full detail screen unchanged.
     */
    fun openDetail(result: PunchResult, needCheckState: Boolean,
                   checkSusiness: Boolean, classroomId: String) {
        PunchResultDetailActivity.startFull(activity, result, punchCardId,
                needCheckState, checkSusiness, classroomId)
    }

    fun openSenderProfile(result: PunchResult) {
        // A result sent by the signed-in user opens their own profile screen, and any other sender
        // opens the member info screen.
        if (Myself.get().userId == result.sender.id) {
            activity.startActivity(Intent(activity, MeInfoActivity::class.java))
        } else {
            SlipMemberInfoActivity.start(activity, result.sender, 0)
        }
    }

    /**
     * Own results get only the revoke confirmation. Other results get the two-item shield sheet
     * when the flag is true, and nothing happens when it is false.
     */
    fun showShieldMenu(result: PunchResult, cardId: String, isTeacherCheckResultStateOrTeacherOpenAnswerSwitch: Boolean) {
        if (Myself.get().userId == result.sender.id) {
            showRevokeDialog(result.id)
        } else if (isTeacherCheckResultStateOrTeacherOpenAnswerSwitch) {
            ActionSheetDialog(activity)
                    .addItem(ActionSheetDialog.Item(R.string.shield_result,
                            DialogInterface.OnClickListener { _, _ -> showAbandonDialogInternal(result.id, cardId) }))
                    .addItem(ActionSheetDialog.Item(R.string.shield_result_and_notify,
                            DialogInterface.OnClickListener { _, _ -> listener.onShieldAndNotify(result.id) }))
                    .setTitleVisible(true)
                    .show()
        }
    }

    fun playVoice(convertView: View, id: Int, result: PunchResult) {
        // Only a VoiceView can show play state, so any other view is ignored.
        if (convertView is VoiceView) {
            // Preload is keyed by the result id and its audio id, and the PlaybackHost carries the
            // caller's id.
            AudioPlayerManager.getInstance().preload(convertView.getContext(), result.id, result.audio.id,
                    object : PlaybackHost(id) {
                        override fun onStart() {
                            convertView.togglePlayState(true)
                            // Posts PUNCH_NOTIFY on both start and stop so that subscribers
                            // refresh whenever playback state changes.
                            RxBusUtils.postEvent("PUNCH_NOTIFY", "PUNCH_NOTIFY")
                        }

                        override fun onStop() {
                            convertView.togglePlayState(false)
                            RxBusUtils.postEvent("PUNCH_NOTIFY", "PUNCH_NOTIFY")
                        }
                    }
            )
        }
    }

    fun startAudio(convertView: View, result: PunchResult) {
        // Copies the field into a local so that the null check and the lazy creation below work on
        // one value.
        var audioHelper = this@PunchResultDelegate.audioHelper
        if (audioHelper == null) {
            audioHelper = PlayListDialogHelper(273)
            this@PunchResultDelegate.audioHelper = audioHelper
        }
        // Builds the playlist from the full list the source returns, positioned at this result.
        // For example, a list of three results with this one second would start at index 1, so
        // playback can go on to the other results.
        val persist = AudioHelper.buildPunchResultAudioList(personalListener.getPunchResultList(), result)
        audioHelper.setPlayData(convertView.context, persist.items, persist.index)
    }

    /**
     * Always returns true once the menu is shown.
     */
    fun showCopyMenu(convertView: View, result: PunchResult): Boolean {
        if (dialogMenu == null) {
            dialogMenu = PopupMenu(activity)
        }
        dialogMenu?.addItem(R.string.msg_copy, View.OnClickListener {
            // With empty content nothing is copied, and a toast says so.
            if (StringUtils.isNotEmpty(result.content)) {
                ClipboardUtils.copyToClipboard(convertView.context, result.content)
                ToastHelper.show(R.string.message_copy_successful)
            } else {
                ToastHelper.show(R.string.message_copy_none)
            }
        })
        dialogMenu?.showFromProvider(convertView)
        return true
    }

    fun togglePraise(convertView: View, result: PunchResult, lightUpIv: ImageView): PunchResult {
        // While the add animation runs, taps return the result untouched, so one praise cannot be
        // sent twice.
        if (praiseDisabled) {
            return result
        }
        // Reads the state before the change: false means this tap adds a praise, and true means it
        // withdraws one.
        val praise = result.isPraise
        if (NetworkUtils.isNetworkAvailable(convertView.context)) {
            // Only adding a praise plays the animation, whose start and end callbacks set and
            // clear the tap guard.
            if (!praise) {
                helper.playFly(lightUpIv, object : FloatAnimator.NoOpAnimationListener() {
                    override fun onStart() {
                        praiseDisabled = true
                    }

                    override fun onEnd() {
                        praiseDisabled = false
                    }
                })
            }
            // The local list is updated before the request. For example, with no praise and a list
            // [A], it becomes [me, A].
            result.praiseListUser = updatePraiseList(praise, result.praiseListUser)
            // Sends the new state, the inverse of what was read, and the listener makes the actual
            // request.
            listener.onPraise(result.id, !praise)
            // Posts the same mutated object so that other screens holding this result can redraw
            // it.
            RxBusUtils.postEvent("PUNCH_RESULT_DATA_CHANGED", result)
        } else {
            // Offline taps change nothing and only show a toast.
            ToastHelper.show(R.string.network_unavailable)
        }
        return result
    }

    fun playVideo(video: Video) {
        VideoPlayer2.getInstance().play(activity, video)
    }

    // Adds the current user to the front of the praise list, or removes them when the praise is withdrawn
    private fun updatePraiseList(praise: Boolean, praiseListUser: MutableList<User>?): MutableList<User> {
        var praiseListUser = praiseListUser
        val userId = Myself.get().userId
        if (!praise) {
            var find = false
            // A missing list is replaced by a new one so that the current user can be added to it.
            if (praiseListUser == null) {
                praiseListUser = mutableListOf()
            } else if (praiseListUser.size > 0) {
                for (user in praiseListUser) {
                    if (user.id == userId) {
                        find = true
                        break
                    }
                }
            }
            // Adds the user only when their id is not already there, so repeated adds never give a
            // duplicate entry.
            if (!find) {
                // Builds the entry from the signed-in user's avatar, real name and id.
                val user = User()
                user.avatar = Myself.get().avatar
                user.realname = Myself.get().realname
                user.setUserId(userId)
                praiseListUser.add(0, user)
            }
        } else if (praiseListUser != null && praiseListUser.size > 0) {
            // Removes only the first entry with the current user's id. The break ends the loop
            // right after the removal.
            for (i in praiseListUser.indices) {
                if (praiseListUser[i].id == userId) {
                    praiseListUser.removeAt(i)
                    break
                }
            }
        }
        return praiseListUser!!
    }

    fun openPraiseList(result: PunchResult) {
        // Opens the praise list only when it exists and holds at least one user.
        if (result.praiseListUser != null && !(result.praiseListUser != null && result.praiseListUser.isEmpty())) {
            UserPraiseListActivity.start(activity, result.praiseListUser,
                    "TYPE_PUNCH_CARD_RESULT")
        }
    }

    /**
     * On confirm, the listener gets onRevoke before the dialog closes. Cancel just closes the
     * dialog.
     */
    private fun showRevokeDialog(punchResultId: String) {
        if (activity is FragmentActivity) {
            CommonDialogService.peekInstance().createDialog(activity)
                    .setTitle(R.string.tips_title)
                    .setMessage(R.string.punch_personal_detail_recall_content)
                    .setNegativeButton(activity.getString(R.string.dialog_cancel),
                            object : DialogClickListener {
                                override fun onClick(dialog: CommonDialog) {
                                    dialog.dismiss()
                                }
                            }, null).setPositiveButton(activity.getString(R.string.dialog_confirm),
                    object : DialogClickListener {
                        override fun onClick(dialog: CommonDialog) {
                            listener.onRevoke(punchResultId)
                            dialog.dismiss()
                        }
                    }, null).show(activity.supportFragmentManager, "punch_card_result_me_revoke_dialog")
        }
    }

    /**
     * On confirm, onAbandon is called with false and an empty class id. Cancel only dismisses the
     * dialog.
     */
    private fun showAbandonDialogInternal(punchResultId: String, punchCardId: String) {
        if (activity is FragmentActivity) {
            CommonDialogService.peekInstance().createDialog(activity)
                    .setTitle(R.string.tips_title)
                    .setMessage(R.string.punch_personal_detail_abandon_content)
                    .setNegativeButton(activity.getString(R.string.dialog_cancel),
                            object : DialogClickListener {
                                override fun onClick(dialog: CommonDialog) {
                                    dialog.dismiss()
                                }
                            }, null).setPositiveButton(activity.getString(R.string.dialog_confirm),
                    object : DialogClickListener {
                        override fun onClick(dialog: CommonDialog) {
                            listener.onAbandon(punchResultId, false, "")
                            dialog.dismiss()
                        }
                    }, null).show(activity.supportFragmentManager, "punch_card_result_dialog")
        }
    }

    /**
     * Receives the actions that this class does not carry out itself, each identified by the punch
     * result id.
     */
    interface PunchResultListener {
        fun onRevoke(punchResultId: String)

        fun onPraise(punchResultId: String, praise: Boolean)

        fun onAbandon(punchResultId: String, allPunched: Boolean, thisClassId: String)

        fun onShieldAndNotify(punchResultId: String)
    }
}

/*
 * Runs the share flows for a punch-card result. shareAgain logs an analytics event, then uses the
 * card's status key to load either the parent prize share info or the task share info through
 * PunchCardFacade, with a loading dialog attached. Each load's presenter is kept in a
 * PresenterHolder. When data arrives, one of three ValueListener callbacks shows a poster dialog
 * from the companion, which first looks up the current user in the message's classroom. The
 * companion also builds a bottom share sheet that sends a link with a title and body built from
 * string resources to the chosen platform.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.album

import android.app.Activity
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import cn.ixravel.onekeyshare.ShareLauncher
import cn.ixravel.onekeyshare.SharePlatform
import cn.ixravel.onekeyshare.params.ShareImage
import com.baidu.mobstat.StatService
import com.common.module.a.PresenterHolder
import com.ixravel.commons.DeviceDependence
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.chathelper.MessagePermissions
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.facade.ClassroomUserFacade
import com.ixravel.logic.facade.PunchCardFacade
import com.ixravel.logic.model.Message
import com.ixravel.logic.model.punch.PunchTaskShareInfo
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.punchcard.poster.PunchPosterDialog
import org.ixnozo.blackboard.android.observer.LoadingDialogCallback
import org.ixnozo.blackboard.android.support.share.OneKeyShareView
import org.ixnozo.blackboard.android.support.share.ShareBean
import org.ixnozo.blackboard.android.support.share.ShareHelper
import org.ixnozo.blackboard.android.utils.ContentUtils

class PunchResultShareHelper {

    /**
     * Every presenter started by this instance is added here, so it stays referenced after the
     * request call returns.
     */
    private val taskQueue = PresenterHolder()

    fun shareAgain(activity: FragmentActivity, message: Message) {
        // The event is logged on every call, before the status is checked.
        StatService.onEvent(
            activity,
            "share_punch_result_again",
            activity.resources.getString(R.string.share_punch_result_again)
        )
        // LAST_DAY, END and HALFWAY go through the prize-share load and ResultShareCallback; any
        // other key, including an unknown one, loads the task share info and ends at the student
        // poster.
        when (PunchStatusHelper.getPunchStatusKey(message)) {
            "LAST_DAY", "END", "HALFWAY" -> requestStatusShare(activity, message)
            else -> requestDirectShare(activity, message)
        }
    }

    /**
     * Makes the same load as requestStatusShare, but the result always goes to the teacher poster
     * through ClassroomShareCallback.
     */
    fun requestClassroomShare(activity: FragmentActivity, message: Message) {
        val punchcardId = message.punchcard.id
        val presenter = PunchCardFacade.getInstance()
            .loadParentPrizeShare(punchcardId)
            .addObserver(LoadingDialogCallback())
            .subscribe(ClassroomShareCallback(message, activity))
        taskQueue.addPresenters(presenter)
    }

    private fun requestStatusShare(activity: FragmentActivity, message: Message) {
        val punchcardId = message.punchcard.id
        val presenter = PunchCardFacade.getInstance()
            .loadParentPrizeShare(punchcardId)
            .addObserver(LoadingDialogCallback())
            .subscribe(ResultShareCallback(message, activity))
        taskQueue.addPresenters(presenter)
    }

    /**
     * Takes a plain Activity, unlike the other two requests, because DirectShareCallback only
     * passes it on to showStudentShareDialog.
     */
    fun requestDirectShare(activity: Activity, message: Message) {
        val punchcardId = message.punchcard.id
        val presenter = PunchCardFacade.getInstance()
            .loadTaskShareInfo(punchcardId)
            .addObserver(LoadingDialogCallback())
            .subscribe(DirectShareCallback(activity, message))
        taskQueue.addPresenters(presenter)
    }


    companion object ShareResultUtils {
        /**
         * Does nothing unless MessagePermissions.isMineOrObserver accepts the message; after
         * logging the event, it also stops if the message has no punch card.
         */
        fun showShareResultWindow(
            activity: FragmentActivity,
            message: Message,
            taskId: String
        ) {
            val isMineOrObserver = MessagePermissions.isMineOrObserver(message)
            if (isMineOrObserver) {
                val resources = activity.resources
                StatService.onEvent(
                    activity,
                    "share_punch_result_again",
                    resources.getString(R.string.share_punch_result_again)
                )

                val punchCard = message.punchcard ?: return
                // The title and pass days are read once when the sheet opens and are reused for
                // whichever platform is picked later.
                var cardTitle = punchCard.title
                val passDays = message.receipt?.punchCardItem?.passDays

                val shareWindow = ContentUtils.createBottomDialog(activity)
                val shareScene = OneKeyShareView(activity)
                shareScene.shareTitle = resources.getString(R.string.share_record_to)

                // 添加基本分享接口
                shareScene.addShareBeans(
                    *ShareHelper.buildShareItems(
                        activity,
                        SharePlatform.WECHAT,
                        SharePlatform.WECHAT_MOMENTS,
                        SharePlatform.QQ,
                        SharePlatform.QQ_ZONE
                    )
                )
                // Links the share view to the window that will hold it.
                shareScene.popupWindow = shareWindow
                shareScene.setOnShareViewListener(
                    object : OneKeyShareView.ShareViewListener {
                        // Builds everything at pick time: the title and body come from resource
                        // templates, the class name falls back to a default string, and the link
                        // comes from the server config, keyed by the current user, the punch card
                        // id and the task id.
                        override fun onShareBeanSelected(bean: ShareBean) {
                            val shareTitle = resources.getString(
                                R.string.punch_share_result_teacher_title,
                                cardTitle,
                                passDays
                            )
                            val className = message.classroom?.name
                                ?: resources.getString(R.string.punch_share_class_name_default)
                            val shareContent = resources.getString(
                                R.string.punch_share_teacher_content,
                                className,
                                cardTitle,
                                passDays
                            )
                            val shareLink = DeviceDependence.current.serverConfig
                                .getTeacherSharePunchResultsUrl(
                                    Myself.get().userId,
                                    punchCard.id,
                                    taskId
                                )
                            // The same fixed logo URL is the share image for every platform.
                            val shareImage = ShareImage(url = "https://cdn.example/Public/images/app_logo.png")

                            ShareLauncher.shareLink(
                                activity,
                                bean.platform,
                                shareLink,
                                shareTitle,
                                shareContent,
                                shareImage
                            )
                            // The sheet closes right after the share is launched.
                            shareWindow.dismiss()
                        }

                        // The bottom button needs no action in this sheet.
                        override fun onShareButtonClicked(bottomTab: TextView) {}
                    }
                )
                // The content is set and the window is shown only after the listener is attached.
                shareWindow.contentView = shareScene
                shareWindow.showAtBottom(activity)
            }
        }

        /**
         * Shows the poster only when the message has a non-blank classroom id and the current user
         * is found in that classroom; otherwise nothing appears.
         */
        fun showTeacherShareDialog(
            activity: FragmentActivity,
            punchTaskShareInfo: PunchTaskShareInfo,
            message: Message
        ) {
            val classroomId = message.classroomId
            if (message.classroomId.isNotBlank()) {
                val selfUser = ClassroomUserFacade.getInstance()
                    .getUserByIdAndClassroom(Myself.get().userId, classroomId)
                if (selfUser != null) {
                    // The flag is false here and in showStudentShareDialog, so both build the same
                    // dialog and differ only in the activity type they accept.
                    PunchPosterDialog(activity, punchTaskShareInfo, selfUser, false).show()
                }
            }
        }

        /**
         * Same lookup as showTeacherShareDialog, but it accepts a plain Activity, which lets
         * DirectShareCallback call it.
         */
        fun showStudentShareDialog(
            activity: Activity,
            punchTaskShareInfo: PunchTaskShareInfo,
            message: Message
        ) {
            val classroomId = message.classroomId
            if (classroomId.isNotBlank()) {
                val selfUser = ClassroomUserFacade.getInstance()
                    .getUserByIdAndClassroom(Myself.get().userId, classroomId)
                if (selfUser != null) {
                    PunchPosterDialog(activity, punchTaskShareInfo, selfUser, false).show()
                }
            }
        }
    }

    /**
     * Receives the prize-share info loaded by requestClassroomShare and always passes it to the
     * teacher poster.
     */
    class ClassroomShareCallback(
        private val cardInfo: Message,
        private val activity: FragmentActivity
    ) : ValueListener.ValueListenerBase<PunchTaskShareInfo>() {

        override fun onValue(`val`: PunchTaskShareInfo?) {
            // The cast keeps the same nullable type; all handling is in onShareInfo.
            onShareInfo(`val` as PunchTaskShareInfo?)
        }

        fun onShareInfo(punchTaskShareInfo: PunchTaskShareInfo?) {
            // A null result shows nothing; the classroom id check repeats the one inside
            // showTeacherShareDialog.
            if (punchTaskShareInfo != null) {
                val classroomId = cardInfo.classroomId
                if (classroomId.isNotBlank()) {
                    ShareResultUtils.showTeacherShareDialog(
                        activity,
                        punchTaskShareInfo,
                        cardInfo
                    )
                }
            }
        }
    }

    /**
     * Handles the prize-share info that shareAgain loads for the LAST_DAY, END and HALFWAY keys.
     */
    class ResultShareCallback(
        private val cardInfo: Message,
        private val activity: FragmentActivity
        ) : ValueListener.ValueListenerBase<PunchTaskShareInfo>() {

        override fun onValue(`val`: PunchTaskShareInfo?) {
            onShareInfo(`val` as PunchTaskShareInfo?)
        }

        fun onShareInfo(punchTaskShareInfo: PunchTaskShareInfo?) {
            if (punchTaskShareInfo != null) {
                val classroomId = cardInfo.classroomId
                if (classroomId.isNotBlank()) {
                    // The status key is read again when the data arrives: END shows the student
                    // poster, LAST_DAY and HALFWAY show the teacher one, and any other key shows
                    // nothing.
                    when (PunchStatusHelper.getPunchStatusKey(cardInfo)) {
                        "END" -> ShareResultUtils.showStudentShareDialog(
                            activity,
                            punchTaskShareInfo,
                            cardInfo
                        )
                        "LAST_DAY",
                        "HALFWAY" -> ShareResultUtils.showTeacherShareDialog(
                            activity,
                            punchTaskShareInfo,
                            cardInfo
                        )
                    }
                }
            }
        }
    }

    /**
     * Handles task share info from requestDirectShare; it does not check the classroom id itself,
     * because showStudentShareDialog does.
     */
    class DirectShareCallback(
        private val activity: Activity,
        private val cardInfo: Message
    ) : ValueListener.ValueListenerBase<PunchTaskShareInfo>() {

        override fun onValue(`val`: PunchTaskShareInfo?) {
            onShareInfo(`val` as PunchTaskShareInfo?)
        }

        fun onShareInfo(punchTaskShareInfo: PunchTaskShareInfo?) {
            if (punchTaskShareInfo != null) {
                ShareResultUtils.showStudentShareDialog(
                    activity,
                    punchTaskShareInfo,
                    cardInfo
                )
            }
        }
    }

}

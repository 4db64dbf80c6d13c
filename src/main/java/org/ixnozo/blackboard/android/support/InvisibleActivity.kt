/*
 * Routes a tapped push or notification to the screen that shows it, through an activity that only
 * passes control on. onCreate reads the message kind, id, classroom id and push id from one of two
 * intent forms: a raw "type" string extra, or KEY_* serializable extras. It stores them in fields,
 * reports them to StatisticTracker, then branches on the socket type and, failing that, on the
 * push type. Many branches start a screen and finish at once; openMessageDetail instead fetches
 * the message, routes it by category, marks it read and finishes in its callback. For homework
 * test papers a second request fetches a report URL, and the awaitingTestPaperUrl flag hands the
 * finish over to that request.
 */
package org.ixnozo.blackboard.android.support

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.common.module.facade.base.ui.BaseActivity
import com.common.module.rx.RxBusUtils
import com.common.module.view.ToastUtils
import com.ixravel.commons.AppConfig
import com.ixravel.commons.StringUtils
import com.ixravel.core.observable.ValueListener
import com.ixravel.coremedia.core.Starter
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.facade.HomeworkRepository
import com.ixravel.logic.facade.MessageFacade
import com.ixravel.logic.model.Homework
import com.ixravel.logic.model.Message
import com.ixravel.logic.model.PushMessageType
import com.ixravel.logic.model.SocketMessageType
import com.ixravel.logic.model.homework.JyyTestPaperUrlRequest
import com.ixravel.logic.statistics.StatisticTracker
import com.ixravel.logic.statistics.module.temporary.PushTempData
import com.quadanix.basepushlib.PushUtils
import java.io.Serializable
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.classroom.activity.ClassMemberManagerActivity
import org.ixnozo.blackboard.android.features.classroom.activity.ClassScheduleActivity
import org.ixnozo.blackboard.android.features.main.activity.MainActivity
import org.ixnozo.blackboard.android.features.message.activity.activity.ActivityDetailActivity
import org.ixnozo.blackboard.android.features.message.homework.activity.HomeworkListActivity
import org.ixnozo.blackboard.android.features.message.homework.activity.TPHomeworkDetailActivity
import org.ixnozo.blackboard.android.features.message.homework.activity.TestPaperWebActivity
import org.ixnozo.blackboard.android.features.message.notice.activity.NoticeDetailActivity
import org.ixnozo.blackboard.android.features.message.oralcalculate.activity.OralCalculationDetailActivity
import org.ixnozo.blackboard.android.features.message.oralcalculate.activity.PeriodOralCalculationDetailActivity
import org.ixnozo.blackboard.android.features.message.punchcard.activity.PunchCardHomeActivity
import org.ixnozo.blackboard.android.features.message.survey.activity.SurveyDetailActivity
import org.ixnozo.blackboard.android.features.message.topic.activity.TopicActivity
import org.ixnozo.blackboard.android.features.user.activity.SystemNotificationActivity
import org.ixnozo.blackboard.android.utils.AppPreferences
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.LinkUtils

/**
 * 透明 Activity。打开推送消息时先进入该 Activity，再根据消息类型进行页面跳转。
 */
class InvisibleActivity : BaseActivity() {

    /**
     * Held as Serializable because the second intent form delivers them through
     * getSerializableExtra; they are cast back to SocketMessageType and PushMessageType where they
     * are used.
     */
    private var socketMessageType: Serializable? = null
    private var pushMessageType: Serializable? = null
    private var messageId: String? = null
    private var classroomId: String? = null
    private var pushId: String? = null
    /**
     * Set only by openTestPaperReport before its request starts; the message-detail callback reads
     * it to leave finishing to the report request.
     */
    private var awaitingTestPaperUrl = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A non-empty "type" marks the raw push form; without it the KEY_* extras are read from
        // the intent instead.
        val type = intent.getStringExtra("type")
        if (!TextUtils.isEmpty(type)) {
            // Only the prefix decides the socket type: "message.notice" gives MESSAGE, and any
            // other string gives UNKNOWN, which later falls through to routing by push type.
            socketMessageType = if (type!!.startsWith("message.")) {
                SocketMessageType.MESSAGE
            } else {
                SocketMessageType.UNKNOWN
            }
            // The full string is also mapped to a push type, so the MESSAGE branch can take the
            // detail category from it.
            pushMessageType = PushMessageType.from(type)
            messageId = intent.getStringExtra("id")
            classroomId = intent.getStringExtra("classroomId")
            pushId = intent.getStringExtra("pushId")
            // Status 0: hand the push over to the app's launch intent
            if (PushUtils.getAppState(Starter.context, Starter.context.packageName) == 0) {
                // launchPushIntent recomputes both types from the same string; this path returns
                // before statistics are reported.
                launchPushIntent(type, messageId, classroomId, pushId)
                finish()
                return
            }
        } else {
            socketMessageType = intent.getSerializableExtra("KEY_SOCKET_MESSAGE_TYPE")
            pushMessageType = intent.getSerializableExtra("KEY_PUSH_MESSAGE_TYPE")
            messageId = intent.getStringExtra("KEY_MESSAGE_ID")
            classroomId = intent.getStringExtra("KEY_CLASSROOM_ID")
            pushId = intent.getStringExtra("KEY_PUSH_ID")
        }
        // Runs once for every intent that reaches this point, before any routing, so the screen
        // opened afterwards does not change what is recorded.
        reportPushStatistics()
        // Socket types are checked first; UNKNOWN and any unlisted socket type reach the push-type
        // switch in the else branch.
        when(socketMessageType){
            SocketMessageType.MESSAGE ->{
                // A null or non-PushMessageType value skips routing here.
                if (pushMessageType is PushMessageType) {
                    openMessageDetail(pushMessageType as PushMessageType, messageId)
                }
            }
            // Topic, punch-card and activity comments reuse the detail flow with a fixed category,
            // so the fetched message opens TopicActivity, PunchCardHomeActivity or
            // ActivityDetailActivity.
            SocketMessageType.TOPIC_MESSAGE,
            SocketMessageType.TOPIC_COMMENT->{
                openMessageDetail(PushMessageType.PAYLOAD_TYPE_TOPIC_SENDMESSAGE, messageId)
            }
            SocketMessageType.PUNCH_COMMENT->{
                openMessageDetail(PushMessageType.CATEGORY_PUNCHCARD_MESSAGE, messageId)
            }
            SocketMessageType.ACTIVITY_COMMENT->{
                openMessageDetail(PushMessageType.CATEGORY_ACTIVITY_MESSAGE, messageId)
            }
            SocketMessageType.SCHOOL_MESSAGE->{
                // MainActivity gets "extra_key" 0 here; the push branches below pass 1 or 3 in the
                // same way.
                var intent = Intent(this@InvisibleActivity, MainActivity::class.java)
                intent.putExtra("extra_key", 0)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
                finish()
            }
            // Every homework socket event goes through CATEGORY_HOMEWORK, so openHomeworkMessage
            // chooses the page from the homework type.
            SocketMessageType.HOMEWORK_HIGHQUALITY,
            SocketMessageType.HOMEWORK_UNHIGHQUALITY,
            SocketMessageType.HOMEWORK_PRAISE,
            SocketMessageType.HOMEWORK_UNPRAISE,
            SocketMessageType.HOMEWORK_COMMENT,
            SocketMessageType.HOMEWORK_REVIEW,
            SocketMessageType.HOMEWORK_PASSVIEW,
            SocketMessageType.HOMEWORK_REVISION,
            SocketMessageType.HOMEWORK_EXTRA->{
                openMessageDetail(PushMessageType.CATEGORY_HOMEWORK, messageId)
            }
            else ->{
                when(pushMessageType){
                    PushMessageType.PAYLOAD_TYPE_APPLY_JOIN_CLASSROOM -> {
                        // With no classroom id nothing is opened, but the activity still finishes.
                        if (!TextUtils.isEmpty(classroomId)) {
                            ClassMemberManagerActivity.start(this@InvisibleActivity, classroomId)
                        }
                        finish()
                    }
                    PushMessageType.PAYLOAD_TYPE_REJECT_JOIN_CLASSROOM,
                    PushMessageType.PAYLOAD_TYPE_REMOVE_MEMBER_FROM_CLASSROOM,
                    PushMessageType.PAYLOAD_TYPE_CLASSROOM_REMOVED -> {
                        // The new-notification flag is cleared before the system notification list
                        // opens.
                        AppPreferences.getInstance(this@InvisibleActivity).isNewNotification = false
                        SystemNotificationActivity.start(this@InvisibleActivity)
                        finish()
                    }
                    PushMessageType.PAYLOAD_TYPE_CLASS_REMIND_JOIN,
                    PushMessageType.PAYLOAD_TYPE_AUDI_JOIN_CLASSROOM -> {
                        var intent = Intent(this@InvisibleActivity, MainActivity::class.java)
                        intent.putExtra("extra_key", 1)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(intent)
                        finish()
                    }

                    PushMessageType.PAYLOAD_TYPE_PAPERSLIPT -> {
                        var intent = Intent(this@InvisibleActivity, MainActivity::class.java)
                        intent.putExtra("extra_key", 3)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(intent)
                        finish()
                    }

                    PushMessageType.PAYLOAD_TYPE_PUNCHCARD -> {
                        openMessageDetail(PushMessageType.CATEGORY_PUNCHCARD_MESSAGE, messageId)
                        finish()
                    }

                    PushMessageType.PAYLOAD_TYPE_TOPIC_SENDMESSAGE -> {
                        openMessageDetail(PushMessageType.PAYLOAD_TYPE_TOPIC_SENDMESSAGE, messageId)
                    }
                    PushMessageType.XP_MESSAGE -> {
                        // messageId carries the mini-program link here. Example: with host H,
                        // "abc" becomes "H?params=abc", a value that already starts with H opens
                        // unchanged, and a null or empty value opens nothing.
                        var xpUrl = messageId
                        if (xpUrl !== null && StringUtils.isNotEmpty(xpUrl)) {
                            if (!xpUrl.startsWith(AppConfig.instance.serverConfig().xProgramHost)) {
                                xpUrl = AppConfig.instance.serverConfig().xProgramHost + "?params=" + xpUrl
                            }
                            ContentUtils.openUrl(this@InvisibleActivity, xpUrl)
                        }
                        finish()
                    }
                    PushMessageType.UPLOAD_CLASS_TABLE->{
                        // A null classroom id skips the schedule screen.
                        classroomId?.let { ClassScheduleActivity.start(this,it) }
                        finish()
                    }
                    // These pass their own push type through, so the detail callback routes them
                    // by that category.
                    PushMessageType.CATEGORY_HOMEWORK, PushMessageType.CATEGORY_ORAL_CALCULATION_MESSAGE -> {
                        openMessageDetail(pushMessageType as PushMessageType, messageId)
                    }

                    PushMessageType.CATEGORY_ORAL_CALCULATION_PERIOD_MESSAGE->{
                        openMessageDetail(PushMessageType.CATEGORY_ORAL_CALCULATION_PERIOD_MESSAGE, messageId)
                    }

                    PushMessageType.PAYLOAD_HOMEWORK_AISPEECH_MESSAGE->{
                        openMessageDetail(PushMessageType.PAYLOAD_HOMEWORK_AISPEECH_MESSAGE, messageId)
                    }
                    PushMessageType.PAYLOAD_HOMEWORK_AISPEECH_PRAISE->{
                        openMessageDetail(PushMessageType.PAYLOAD_HOMEWORK_AISPEECH_PRAISE, messageId)
                    }
                    else -> {
                        // Any other push type lands on the main screen.
                        openMainActivity()
                        finish()
                    }
                }
            }
        }
    }

    /**
     * Missing types become empty strings. Example: with pushMessageType null, msgType is "", while
     * the id and push id pass through as they are, possibly null.
     */
    private fun reportPushStatistics() {
        val id = messageId
        val pushId = pushId
        val msgType = (pushMessageType as PushMessageType?)?.type ?: ""
        val socketType = (socketMessageType as SocketMessageType?)?.type ?: ""
        StatisticTracker.track(null, null, PushTempData(id, pushId, msgType, socketType))
    }

    /**
     * An empty id goes to the main screen and finishes at once, with no fetch. Otherwise the fetch
     * is tied to the activity through addDisposable, and the callbacks below decide what opens and
     * when the activity finishes.
     */
    private fun openMessageDetail(type: PushMessageType, messageId: String?) {
        if (TextUtils.isEmpty(messageId)) {
            openMainActivity()
            finish()
            return
        }
        addDisposable(MessageFacade.getInstance().fetchMessageDetail(messageId!!).subscribe(object : ValueListener.ValueListenerBase<Message>() {
            override fun onValue(value: Message?) {
                handleMessage(value)
            }

            // A failed fetch always goes to the main screen with extra_key 0 and shows the
            // not-exist toast, whatever the category.
            override fun onError(e: Throwable) {
                var intent = Intent(this@InvisibleActivity, MainActivity::class.java)
                intent.putExtra("extra_key", 0)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
                ToastUtils.show(R.string.message_not_exist)
                finish()
            }

            // Routes by the category the caller chose, not by a type read from the message; a null
            // message skips both routing and the read marking but still reaches the finish check.
            private fun handleMessage(message: Message?) {
                if(null != message) {
                    when (type) {
                        PushMessageType.CATEGORY_NOTICE_MESSAGE -> {
                            NoticeDetailActivity.start(
                                this@InvisibleActivity,
                                message
                            )
                        }

                        PushMessageType.CATEGORY_PUNCHCARD_MESSAGE,
                        PushMessageType.CATEGORY_BLANK_PUNCHCARD,
                        PushMessageType.CATEGORY_SELECT_PUNCHCARD -> {
                            PunchCardHomeActivity.start(
                                this@InvisibleActivity,
                                message
                            )
                        }

                        PushMessageType.CATEGORY_SURVEY_MESSAGE -> {
                            SurveyDetailActivity.start(
                                this@InvisibleActivity,
                                message
                            )
                        }

                        PushMessageType.CATEGORY_TOPIC_MESSAGE,
                        PushMessageType.PAYLOAD_TYPE_TOPIC_SENDMESSAGE,
                        -> {
                            TopicActivity.start(
                                this@InvisibleActivity,
                                message
                            )
                        }

                        PushMessageType.CATEGORY_ACTIVITY_MESSAGE -> {
                            ActivityDetailActivity.start(
                                this@InvisibleActivity,
                                message
                            )
                        }

                        PushMessageType.CATEGORY_ORAL_CALCULATION_MESSAGE,
                        PushMessageType.PAYLOAD_TYPE_ORAL_EXERCISE_PRAISE,
                        -> {
                            OralCalculationDetailActivity.start(this@InvisibleActivity, message)
                        }
                        PushMessageType.CATEGORY_ORAL_CALCULATION_PERIOD_MESSAGE -> {
                            PeriodOralCalculationDetailActivity.launch(
                                this@InvisibleActivity,
                                message
                            )
                        }
                        PushMessageType.CATEGORY_QUESTIONNAIRE_MESSAGE -> {
                            // Only the first link is used, and the user's token is appended after
                            // "-userToken-". Example: link U gives "U-userToken-" followed by the
                            // token.
                            if (null != message.messageExtra?.links && (message.messageExtra?.links?.size ?: 0) > 0) {
                                var url = message.messageExtra?.links?.firstOrNull()?.url +
                                        "-userToken-" + Myself.get().token
                                LinkUtils.openLink(this@InvisibleActivity, url!!)
                            }
                        }
                        // A missing post or post URL opens nothing, but the message is still
                        // marked read and the activity finishes.
                        PushMessageType.CATEGORY_BROADCAST -> {
                            message.post?.let { post ->
                                var url = post.url
                                if (url != null) {
                                    LinkUtils.openLink(this@InvisibleActivity, url)
                                }
                            }
                        }

                        PushMessageType.CATEGORY_APPLETS_MESSAGE -> {
                            message.applets?.let { xp ->
                                var url = xp.url
                                if (url != null) {
                                    ContentUtils.openUrl(this@InvisibleActivity, url!!);
                                }
                            }
                        }

                        PushMessageType.CATEGORY_HOMEWORK -> {
                            // May start the test-paper URL request, which sets
                            // awaitingTestPaperUrl before this callback reaches its finish check.
                            openHomeworkMessage(message!!)
                        }

                        // The score URL gets "&page=scoreReport" appended and is passed to
                        // MainActivity as its routeUrl extra.
                        PushMessageType.CATEGORY_SCORE_NOTICE -> {
                            message.scoreNotice.url?.let { url->
                                openMainWithRoute(url+"&page=scoreReport")
                            }
                        }

                        // The message id is passed in both id positions, together with the
                        // observer-or-own flag and the homework view status from statusForWeex.
                        PushMessageType.PAYLOAD_HOMEWORK_AISPEECH_MESSAGE,
                        PushMessageType.PAYLOAD_HOMEWORK_AISPEECH_PRAISE->{
                            ContentUtils.openSpokenDetail(this@InvisibleActivity,
                                isObserverOrSelf(message),
                                message.id,message.id,
                                message.homeworkView?.statusForWeex())
                        }

                        else -> {
                            // Categories without a screen of their own fall back to the main
                            // screen; the message is still marked read.
                            openMainActivity()
                        }
                    }

                    // Runs after the screen is started, for every non-null message, whichever
                    // branch matched.
                    markMessageReadOnServer(message)
                }


                // finish runs as soon as the fetch delivers, unless the test-paper URL request is
                // still pending; that request finishes the activity when it completes.
                if (!awaitingTestPaperUrl) {
                    finish()
                }
            }
        }))
    }

    /**
     * Picks the homework page by homework type; a missing homework view opens nothing and leaves
     * finishing to the caller.
     */
    private fun openHomeworkMessage(message: Message) {
        val homeworkView = message.homeworkView
        if (null == homeworkView) {
            return
        }

        // Enum identity comparison; COMMON and AISPEECH share the list screen.
        if (homeworkView.homeworkType === Homework.Type.COMMON || homeworkView.homeworkType === Homework.Type.AISPEECH) {
            HomeworkListActivity.start(this@InvisibleActivity, message)
            return
        }

        if (homeworkView.homeworkType === Homework.Type.TESTPAPER) {
            var testPaper = homeworkView.testPaper
            // Observers and senders get the teacher report, with an empty test-paper id when none
            // is set. Other recipients get the student report once their status is "Joined", and
            // the detail page otherwise.
            if (message.isObserver || message.isFromMine) {
                openTeacherTestPaperReport(
                    testPaper.id ?: "",
                    message.classroomId,
                    message.id
                )
            } else {
                if (homeworkView.status == "Joined") {
                    var testPaperId = testPaper.id
                    if (null == testPaperId) {
                        testPaperId = ""
                    }
                    openStudentTestPaperReport(testPaperId, message.classroomId, message.id)
                } else {
                    TPHomeworkDetailActivity.start(this@InvisibleActivity, message)
                }
            }
            return
        }

        // Homework types other than these three open the main screen.
        openMainActivity()
    }

    private fun openStudentTestPaperReport(
        testPaperId: String, classroomId: String, messageId: String
    ) {
        // The student report sends the current user's id as sender, while the teacher report sends
        // an empty string.
        val userId = Myself.get().userId
        openTestPaperReport("StudentTestPaperReportUrl", testPaperId, classroomId, messageId, userId)
    }

    private fun openTeacherTestPaperReport(
        testPaperId: String, classroomId: String, messageId: String
    ) {
        openTestPaperReport("TeacherTestPaperReportUrl", testPaperId, classroomId, messageId, "")
    }

    private fun openTestPaperReport(
        constantName: String,
        testPaperId: String,
        classroomId: String,
        messageId: String,
        userId: String
    ) {
        // constantName selects which report URL is requested and, in handleTestPaperUrl, whether
        // the web page opens in teacher mode.
        val request = JyyTestPaperUrlRequest(constantName, testPaperId).setHomeworkId(messageId)
            .setClassId(classroomId).setSenderId(userId)
        // Set before subscribing, so the message-detail callback, which continues after
        // openHomeworkMessage returns, skips its own finish. From here this request finishes the
        // activity on every outcome.
        awaitingTestPaperUrl = true
        addDisposable(
            HomeworkRepository.getInstance().fetchJyyTestPaperUrl(request)
                .subscribe(object : ValueListener.ValueListenerBase<String>() {
                    override fun onValue(value: String?) {
                        handleTestPaperUrl(value as String?)
                    }

                    // On failure no page opens and the activity just finishes.
                    override fun onError(e: Throwable) {
                        finish()
                    }

                    private fun handleTestPaperUrl(url: String?) {
                        // The destroyed check stops the page from starting off a dead activity if
                        // the system tore it down while the URL was pending.
                        if (StringUtils.isNotEmpty(url) && !this@InvisibleActivity.isActivityDestroyed) {
                            TestPaperWebActivity.start(
                                this@InvisibleActivity,
                                url!!,
                                "TeacherTestPaperReportUrl" == constantName
                            )
                        }
                        // Finishes even for an empty URL, since the detail callback left finishing
                        // to this request.
                        finish()
                    }
                })
        )
    }

    /**
     * Clears the unread count locally first, then tells subscribers through two bus events: the
     * whole message for its list item and the id for the main fragment. Only then is the count
     * cleared on the server.
     */
    private fun markMessageReadOnServer(message: Message?) {
        if (null != message) {
            message.unreadCount = 0

            RxBusUtils.postEvent("MESSAGE_REFRESH_ITEM", message)
            RxBusUtils.postEvent("NOTIFY_MAIN_FRAGMENT_ITEM_READ", message.id)

            MessageFacade.getInstance().clearUnread(message.id)
        }
    }

    /**
     * Does not finish; each caller finishes separately, or the detail callback does.
     */
    private fun openMainActivity() {
        val intent = Intent(this, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    /**
     * Same flags as openMainActivity, plus the route URL for MainActivity to read.
     */
    private fun openMainWithRoute(url:String) {
        val intent = Intent(this, MainActivity::class.java)
        intent.putExtra("routeUrl",url)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    /**
     * True for observers and for the user's own messages; passed to the spoken detail page.
     */
    private fun isObserverOrSelf(message: Message) : Boolean {
        return message.isObserver || message.isFromMine
    }

    /**
     * Re-sends the push as extras of the app's launch intent, packed in a Bundle under "bundle"
     * with from_notice_open set to true.
     */
    private fun launchPushIntent(
        type: String,
        messageId: String?,
        classroomId: String?,
        pushId: String?
    ) {
        val socketType = if (type.startsWith("message.")) {
            SocketMessageType.MESSAGE
        } else {
            SocketMessageType.UNKNOWN
        }
        val pushType = PushMessageType.from(type)
        // The !! throws if the package manager returns no launch intent for this package.
        val intent = Starter.context.packageManager.getLaunchIntentForPackage(Starter.context.packageName)!!
        // Assigning flags replaces any flags already on the launch intent with NEW_TASK and
        // RESET_TASK_IF_NEEDED.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
        val bundle = Bundle()
        bundle.putBoolean("from_notice_open", true)
        bundle.putSerializable("KEY_SOCKET_MESSAGE_TYPE", socketType)
        bundle.putSerializable("KEY_PUSH_MESSAGE_TYPE", pushType)
        // Empty or null ids are left out of the bundle rather than stored as empty strings.
        if (!TextUtils.isEmpty(messageId)) {
            bundle.putString("KEY_MESSAGE_ID", messageId)
        }
        if (!TextUtils.isEmpty(classroomId)) {
            bundle.putString("KEY_CLASSROOM_ID", classroomId)
        }
        if (!TextUtils.isEmpty(pushId)) {
            bundle.putString("KEY_PUSH_ID", pushId)
        }
        intent.putExtra("bundle", bundle)
        // Started from Starter.context rather than from this activity, which finishes right after
        // this returns; NEW_TASK is what allows a start from a non-activity context.
        Starter.context.startActivity(intent)
    }

    companion object
}

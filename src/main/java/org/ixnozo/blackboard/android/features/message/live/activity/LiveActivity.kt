/*
 * Runs one live class screen. onPrepareData checks the live and classroom ids, then fetches the
 * class details, and only their arrival sets up the whiteboard room, the RTC channel, the child
 * fragment, the landscape chat fragment, the click handlers and the anchor countdown. The anchor
 * is the user whose id equals senderId: it publishes audio and video once recording starts, while
 * audiences raise a hand and ask for the mic. Mutable fields such as liveStatus, liveDetails,
 * isPublishing, layoutSwapState and the saved mute states decide which controls show and what the
 * RTC engine sends. Background and keep-alive state is written to LiveSessionState.
 */
package org.ixnozo.blackboard.android.features.message.live.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewStub
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import cn.dreamtobe.kpswitch.util.KeyboardUtil
import com.common.module.facade.LiveEnterRequest
import com.common.module.facade.service.impl.CommonDialogService
import com.common.module.facade.session.LiveSessionState
import com.common.module.rx.RxBusUtils
import com.common.module.view.dialog.CommonDialog
import com.common.module.view.dialog.DialogClickListener
import com.common.module.view.ToastUtils
import com.herewhite.sdk.Room
import com.herewhite.sdk.RoomParams
import com.herewhite.sdk.WhiteSdk
import com.herewhite.sdk.WhiteSdkConfiguration
import com.herewhite.sdk.WhiteboardView
import com.herewhite.sdk.domain.DeviceType
import com.herewhite.sdk.domain.Promise
import com.herewhite.sdk.domain.SDKError
import com.ixravel.commons.Logger2
import com.ixravel.commons.StringUtils
import com.ixravel.core.observable.Observable
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.facade.LiveClassFacade
import com.ixravel.logic.http.response.BooleanResponse
import com.ixravel.logic.model.liveclass.ForbiddenState
import com.ixravel.logic.model.liveclass.LiveAllForbiddenWords
import com.ixravel.logic.model.liveclass.LiveClassAudience
import com.ixravel.logic.model.liveclass.LiveClassDetails
import com.ixravel.logic.model.liveclass.LiveCloseState
import com.ixravel.logic.model.liveclass.LiveForbiddenWords
import com.ixravel.logic.model.liveclass.LiveStatus
import com.ixravel.logic.model.liveclass.LiveUser
import com.ixravel.logic.model.liveclass.RunningStatus
import com.ixravel.logic.model.liveclass.WhiteBoard
import com.quadanix.permission.PermissionsUtil
import io.agora.rtc.Constants
import io.agora.rtc.IRtcEngineEventHandler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.ext.ViewClickHelper
import org.ixnozo.blackboard.android.features.message.live.RtmLiveMessenger
import org.ixnozo.blackboard.android.features.message.live.activity.base.RtcBaseActivity
import org.ixnozo.blackboard.android.features.message.live.model.LiveChatMessage
import org.ixnozo.blackboard.android.features.message.live.bean.WhiteboardUserPayload
import org.ixnozo.blackboard.android.features.message.live.countdown.CountdownTimer
import org.ixnozo.blackboard.android.features.message.live.fragment.LiveActivityDelegate
import org.ixnozo.blackboard.android.features.message.live.fragment.LiveClassChatFragment
import org.ixnozo.blackboard.android.features.message.live.fragment.LiveClassChildFragment
import org.ixnozo.blackboard.android.features.message.live.rtc.RtcConstants
import org.ixnozo.blackboard.android.features.message.live.rtc.stats.LocalStatsData
import org.ixnozo.blackboard.android.features.message.live.rtc.stats.RemoteStatsData
import org.ixnozo.blackboard.android.features.message.live.widget.LiveClassRecordBtn
import org.ixnozo.blackboard.android.features.message.live.widget.VideoGridContainer
import org.ixnozo.blackboard.android.observer.LoadingDialogCallback
import org.ixnozo.blackboard.android.ui.dialog.LiveSelectionDialog
import org.ixnozo.blackboard.android.ui.dialog.OnIndexChangedListener as OnSelectionListener
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.NetworkUtils
import java.util.concurrent.TimeUnit

class LiveActivity : RtcBaseActivity(), LiveActivityDelegate {

    /**
     * Read lazily from the launching intent. The first read is the emptiness check in
     * onPrepareData, which finishes the activity when it fails.
     */
    private val classroomId: String by lazy {
        intent.getStringExtra("INTENT_CLASSROOM_ID")
    }

    /**
     * Set on the first call to showLiveEndDialog, so repeated close notifications show one dialog
     * and leave the channel once.
     */
    private var endDialogShown = false

    companion object {
        /**
         * Asks for audio, camera and storage permissions, and hands the launch arguments to
         * StartLiveCallback, which receives the permission result.
         */
        fun start(activity: Activity, liveId: String, isTop: Boolean, classroomId: String) {
            PermissionsUtil.requestPermissions(
                activity, StartLiveCallback(activity, liveId, isTop, classroomId),
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
    }

    /**
     * Assigned in onPrepareData only after the emptiness check passes. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var liveId: String

    /**
     * Built on the first bad-quality report. throttleLast(4, SECONDS) passes on only the last
     * event of each 4-second window, on the main thread. Reports at 0.5 s, 1 s and 3 s therefore
     * produce a single toast at the end of that window.
     */
    private val throttleSubject: PublishSubject<Int> by lazy {
        PublishSubject.create<Int>().also {
            subject ->

            addDisposable(
                subject.throttleLast(4, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        showNetworkBadToast()
                    })
            )
        }
    }

    /**
     * Null until the details request returns. isAnchor, the control layout and most server calls
     * read it, and the server-call methods return early while it is null.
     */
    var liveDetails: LiveClassDetails? = null

    private lateinit var mWhiteSdk: WhiteSdk
    private var whiteboardRoom: Room? = null
    var childFragment: LiveClassChildFragment? = null
    private var isTop: Boolean = false
    /**
     * Holds LiveStatus codes. It starts at 0 and is changed by the details response, a successful
     * record start and the first remote video frame.
     */
    private var liveStatus: Int = 0
    private var countdownTimer: CountdownTimer? = null

    //video和board的切换定位
    private var fullLayoutParams: RelativeLayout.LayoutParams? = null
    /**
     * Both are built in setupLayoutParams and swapped between the video and board containers by
     * swapVideoAndBoard.
     */
    private var smallLayoutParams: RelativeLayout.LayoutParams? = null
    /**
     * 0 means the board fills the screen and the video is the small overlay; 1 means the reverse.
     * Only swapVideoAndBoard changes it.
     */
    private var layoutSwapState: Int = 0

    /**
     * True only between startPublishing (anchor only) and stopPublishing. The mic, camera, swap
     * and switch-camera handlers branch on it.
     */
    private var isPublishing: Boolean = false
    /**
     * Uid of the most recent video view added: the remote uid from onRemoteUserJoined or the own
     * uid from addLocalVideo. detachVideo and reattachVideo act on this uid.
     */
    private var localUid: Int = 0

    private var landChatFragment: LiveClassChatFragment? = null

    var remoteLoginListener: RtmLiveMessenger? = null
    var clientRole: Int = 1

    /**
     * -1 means the anchor has not published yet. Otherwise 1 or 0 records whether the mute button
     * was active (stream on), so startPublishing can restore it after a pause.
     */
    private var savedVideoMuteState: Int = -1
    private var savedAudioMuteState: Int = -1

    /**
     * The pre-start hint inflated from the ViewStub for audiences. onRemoteUserJoined hides it
     * when the first remote frame arrives.
     */
    private var prePlaceholderView: View? = null

    /**
     * Records whether the landscape chat list was open when the input opened, so sending a message
     * can restore the same layout.
     */
    private var isLandChatVisible: Boolean = false

    /**
     * Bringing the existing activity back to the front marks the session as kept alive again.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        LiveSessionState.setKeepAlive(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        com.ding.statusbarlib.e.a(this, -1, true)
    }

    /**
     * Clears any backgrounded-session state first, then finishes at once if either id is empty.
     * After that the layout is set and all subscriptions are registered; the real setup waits for
     * the details response.
     */
    override fun onPrepareData(savedInstanceState: Bundle?) {
        super.onPrepareData(savedInstanceState)

        clearLiveState()
        val liveId = intent.getStringExtra("INTENT_LIVE_ID")
        if (StringUtils.isEmpty(liveId) || StringUtils.isEmpty(classroomId)) {
            finish()
            return
        }
        LiveSessionState.setKeepAlive(true)
        this.liveId = liveId
        this.isTop = intent.getBooleanExtra("intent_is_top", false)

        // Every later findViewById call depends on this layout, so it has to come before the
        // subscriptions and callbacks below.
        setContentView(R.layout.activity_live)

        // Applies only to events for this class's liveHouseName. A forbidden state turns the mic
        // button off and switches to the audience role through setMuteAudioState(false).
        addDisposable(
            LiveClassFacade.getInstance().observeForbiddenState().subscribe(object : ValueListener.ValueListenerBase<ForbiddenState>() {
                override fun onValue(value: ForbiddenState) {
                    if (value.liveHouseName == liveDetails?.liveHouseName) {
                        setMuteAudioState(!value.isForbidden)
                    }
                }
            }))

        // A close event for another house, or one with isClose false, is ignored.
        addDisposable(
            LiveClassFacade.getInstance().observeLiveCloseState().subscribe(object : ValueListener.ValueListenerBase<LiveCloseState>() {
                override fun onValue(value: LiveCloseState) {
                    if (value.liveHouseName == liveDetails?.liveHouseName && value.isClose) {
                        showLiveEndDialog()
                    }
                }
            }))

        // Fetches the details with a loading dialog. Its callback is the single place where the
        // whiteboard, RTC channel and fragments get created.
        addDisposable(LiveClassFacade.getInstance().getLiveClassDetails(liveId)
            .addObserver(LoadingDialogCallback())
            .subscribe(object : ValueListener.ValueListenerBase<LiveClassDetails>() {
                override fun onValue(liveClassDetailsNew: LiveClassDetails) {

                    // Status 2 opens the replay screen instead
                    if (liveClassDetailsNew.status == 2) {
                        ReplayLiveActivity.launch(this@LiveActivity, liveId, isTop)
                        finish()
                        return
                    }
                    // The status and details are stored first because every step below reads them.
                    // initWhiteboard must come before joinWhiteboard, which uses mWhiteSdk.
                    // resetControlButtons puts the engine in the audience role before any join.
                    // The RTC channel is skipped entirely for a class that has already ended.
                    liveStatus = liveClassDetailsNew.status
                    liveDetails = liveClassDetailsNew
                    initWhiteboard()
                    resetControlButtons()
                    joinWhiteboard()
                    initLiveClassChildFragment(liveClassDetailsNew)
                    loadLandChatFragment()
                    if (liveClassDetailsNew.status != LiveStatus.AFTER.code) {
                        joinRtcChannel(liveClassDetailsNew)
                    }
                    setupLayoutParams()
                    initListener()
                    startCountdown()
                    updateControlsForStatus()
                    updatePlaceholderForStatus()
                }
            }))


        // Each chat message goes to the landscape chat fragment. In landscape, the red dot on the
        // collapsed-chat button lights up for messages not sent from this screen, and only while
        // that button is visible.
        addDisposable(RxBusUtils.getOrCreateSubject(
            this@LiveActivity,
            "LIVE_ACTIVITY_CHAT_LIST_UPDATE",
            LiveChatMessage::class.java)
            .subscribe({
            value ->
                landChatFragment?.addMessage(value)
                if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    // 2001 marks messages sent from this screen
                    if (value.getType() != 2001 && findViewById<FrameLayout>(R.id.tv_show_chat).visibility == View.VISIBLE ) {
                        if(findViewById<TextView>(R.id.tv_red_dot).visibility== View.INVISIBLE)
                            findViewById<TextView>(R.id.tv_red_dot).visibility = View.VISIBLE
                    }
                }
            }))
        // true enables the input row with the normal prompt; false shows the comment-closed text
        // and makes the row unclickable. A null value changes nothing.
        addDisposable(RxBusUtils.getOrCreateSubject(
            this@LiveActivity,
            "LIVE_ACTIVITY_CHAT_STATE_CHANGED",
            Boolean::class.java)
            .subscribe { value ->
                if (value == true) {
                    findViewById<ImageView>(R.id.iv_show_input_icon).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_show_input_text).text = getString(R.string.live_speak_something)
                    findViewById<LinearLayout>(R.id.tv_show_input).isClickable = true
                } else if (value == false) {
                    findViewById<ImageView>(R.id.iv_show_input_icon).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_show_input_text).text = getString(R.string.live_teacher_closed_comment)
                    findViewById<LinearLayout>(R.id.tv_show_input).isClickable = false
                }
            })

        // The lambda given to LiveEnterRequest shows a non-cancelable notice that finishes the
        // activity when confirmed, and it leaves the RTC channel at once, without waiting for the
        // user.
        addLifecycleCallback(LiveEnterRequest(liveId) {
            CommonDialogService.peekInstance().createDialog(this@LiveActivity)
                .setTitle(R.string.dialog_prompt)
                .setMessage(R.string.live_message_revoke_tips)
                .setCancelable(false)
                .setPositiveButton(R.string.i_know, object : DialogClickListener {
                    override fun onClick(dialog: CommonDialog) {
                        dialog.onBackPressed()
                        finish()
                    }
                })
                .show(supportFragmentManager, "live_message_revoke_tips")
            leaveRtcChannel()
        })

    }

    /**
     * true activates the mic button and makes the engine a broadcaster with unmuted audio. false
     * only switches it to the audience role.
     */
    private fun setMuteAudioState(state: Boolean) {
        findViewById<ImageView>(R.id.iv_mMuteAudio).isActivated = state

        updateLocalPublish(state)
    }

    /**
     * Tells the child fragment that this user's speaker state changed, keyed by its own uid. It
     * then mirrors the state on the hand button. No server request is made here.
     */
    private fun setHandRaisedState(state: Boolean) {
        if (liveDetails != null && childFragment != null) {
            childFragment!!.updateAudienceSpeaker(state, liveDetails!!.getuId().toString())
        }
        findViewById<ImageView>(R.id.iv_hand).isActivated = state
    }

    /**
     * Asks the server for an RTC token for this house and uid. It keeps the screen on and joins
     * the channel only once the token arrives.
     */
    private fun joinRtcChannel(liveClassDetailsNew: LiveClassDetails) {
        addDisposable(
            LiveClassFacade.getInstance().getAgoraToken(liveClassDetailsNew.liveHouseName, "RTC", liveClassDetailsNew.getuId().toString())
                .subscribe(object : ValueListener.ValueListenerBase<String>() {
                    override fun onValue(token: String) {

                        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                        joinChannel(
                            liveClassDetailsNew.liveHouseName,
                            liveClassDetailsNew.getuId(),
                            token
                        )

                    }
                }))


    }

    /**
     * Reuses a fragment already registered under the class-name tag, or else creates one. The
     * callbacks are attached again in either case because they capture this activity and
     * liveClassDetailsNew.
     */
    private fun initLiveClassChildFragment(liveClassDetailsNew: LiveClassDetails) {
        val fragmentTag = LiveClassChildFragment::class.java.name
        val fragment = supportFragmentManager.findFragmentByTag(fragmentTag)
        var childFragment: LiveClassChildFragment? = null
        if (fragment is LiveClassChildFragment) {
            childFragment = fragment
        }
        if (childFragment == null) {
            childFragment = LiveClassChildFragment.newInstance(liveClassDetailsNew, isTop, liveId)
        }

        // resetControlButtons runs before the server call. The status becomes ON and publishing
        // starts only if the server reports success and the activity is still alive.
        childFragment!!.onStartRecord = {

            resetControlButtons()

            LiveClassFacade.getInstance()
                .updateLiveStatusWithRunning(liveClassDetailsNew.liveHouseName, LiveStatus.ON, RunningStatus.RUNNING)
                .subscribe(object : ValueListener.ValueListenerBase<BooleanResponse>() {
                    override fun onValue(booleanResponse: BooleanResponse) {
                        if (!isFinishing && !isActivityDestroyed && booleanResponse.isSuccessful()) {
                            liveStatus = LiveStatus.ON.code

                            liveDetails?.let {
                                it.status = LiveStatus.ON.code
                            }

                            updateControlsForStatus()
                            findViewById<LiveClassRecordBtn>(R.id.liveRecordBtn).visibility = View.VISIBLE
                            findViewById<LiveClassRecordBtn>(R.id.liveRecordBtn).start(liveDetails?.liveHouseName, supportFragmentManager, liveClassDetailsNew.backVideos)
                            startPublishing()
                        }
                    }
                })
        }

        childFragment.audienceExceeded = liveClassDetailsNew.isAudienceExceeded

        // Unlike onStartRecord, resume and pause do not check isSuccessful: any response, while
        // the activity is alive, restarts or stops publishing.
        childFragment.onResumeRecord = {
            LiveClassFacade.getInstance()
                .updateLiveStatusWithRunning(liveClassDetailsNew.liveHouseName, LiveStatus.ON, RunningStatus.RUNNING)
                .subscribe(object : ValueListener.ValueListenerBase<BooleanResponse>() {
                    override fun onValue(item: BooleanResponse?) {
                        if (!isFinishing && !isActivityDestroyed) {
                            startPublishing()
                        }
                    }
                })
        }

        childFragment.onPauseRecord = {
            LiveClassFacade.getInstance()
                .updateLiveStatusWithRunning(liveClassDetailsNew.liveHouseName, LiveStatus.ON, RunningStatus.PAUSE)
                .subscribe(object : ValueListener.ValueListenerBase<BooleanResponse>() {
                    override fun onValue(item: BooleanResponse?) {
                        if (!isFinishing && !isActivityDestroyed) {
                            stopPublishing()
                        }
                    }
                })
        }

        // Mirrors the audience mic request state on the hand button and makes it clickable again.
        childFragment.audienceMicListener = {
            isRaising ->
            findViewById<ImageView>(R.id.iv_hand).isActivated = isRaising
            findViewById<ImageView>(R.id.iv_hand).isClickable = true
        }

        childFragment.onAutoStart = {
            updateControlsForStatus()
        }

        childFragment.visibilityListener = ChildVisibilityListener(this@LiveActivity)

        childFragment.supportTag = fragmentTag
        this.childFragment = childFragment
        loadRootFragment(R.id.liveContainer, childFragment)
    }

    /**
     * Ignored once the activity is destroyed. It releases the messenger and shows a toast only
     * while the session is in the background. It then leaves the channel, stops the anchor's
     * recording, and shows a non-cancelable dialog that finishes the activity.
     */
    fun onRemoteLogin() {
        if (isActivityDestroyed) return
        remoteLoginListener?.let {
            it.release()
        }
        if (LiveSessionState.isInBackground) {
            ToastUtils.show(R.string.live_other_device_login)
        }
        leaveRtcChannel()
        if (isAnchor) {
            findViewById<LiveClassRecordBtn>(R.id.liveRecordBtn).stopRecording(RemoteLoginNoop)
        }
        CommonDialogService.peekInstance().createDialog(this)
            .setTitle(R.string.dialog_prompt)
            .setMessage(R.string.live_other_device_login)
            .setCancelable(false)
            .setPositiveButton(R.string.i_know, object : DialogClickListener {
                override fun onClick(dialog: CommonDialog) {
                    dialog.onBackPressed()
                    finish()
                }
            })
            .show(supportFragmentManager, "onRemoteLogin")

    }

    /**
     * Does nothing until details exist. It reuses a fragment with the "#Land" tag when present,
     * and the audience-exceeded flag defaults to false.
     */
    private fun loadLandChatFragment() {
        liveDetails?.let {

            val fragmentTag = "LiveClassChatFragment#Land"
            var chatFragment = supportFragmentManager.findFragmentByTag(fragmentTag) as LiveClassChatFragment?
            if (chatFragment == null) {

                chatFragment = LiveClassChatFragment.newInstance(
                    true,
                    it.liveHouseName,
                    liveId,
                    liveDetails?.isAudienceExceeded ?: false
                )
            }
            chatFragment!!.supportTag = fragmentTag
            this@LiveActivity.landChatFragment = chatFragment
            loadRootFragment(R.id.message_fragment_container, chatFragment)
        }
    }

    /**
     * Any first remote frame sets the local status to ON without a server call, refreshes the
     * controls, and records the remote uid as localUid for later detach/reattach.
     */
    private fun onRemoteUserJoined(uid: Int) {
        localUid = uid
        liveStatus = LiveStatus.ON.code
        updateControlsForStatus()
        prePlaceholderView?.visibility = View.GONE

        val surfaceV = createVideoView(uid, false)
        findViewById<VideoGridContainer>(R.id.mVideoGridContainer).addVideoView(uid, surfaceV, false)

        if (!isAnchor) {
            liveDetails?.let {

                // The hint layout is hidden only for audiences, only when the details' own status
                // is ON and a pre-start placeholder was inflated.
                if (it.status == LiveStatus.ON.code) {
                    if (prePlaceholderView != null) {
                        findViewById<ConstraintLayout>(R.id.hintLayout).visibility = View.GONE
                    }
                }
            }
        }
        findViewById<FrameLayout>(R.id.videoContainer).visibility = View.VISIBLE
    }

    /**
     * PRE: the anchor sees the video container, and audiences do too if the start is within 30
     * minutes; otherwise the pre-start hint is inflated. ON shows the video. AFTER hides the video
     * and inflates a no-replay hint only when both backUrl and backVideos are empty.
     */
    private fun updatePlaceholderForStatus() {
        val details = liveDetails
        if (liveStatus == LiveStatus.PRE.code) {
            if (isAnchor) {
                findViewById<FrameLayout>(R.id.videoContainer).visibility = View.VISIBLE
            } else {
                if (details != null && isStartingSoon(details.startTime)) {
                    findViewById<FrameLayout>(R.id.videoContainer).visibility = View.VISIBLE
                } else {
                    val inflate = findViewById<ViewStub>(R.id.live_pre_vs).inflate()
                    prePlaceholderView = inflate
                    inflate?.findViewById<TextView>(R.id.tv_hint)?.text = getString(R.string.live_pre_hint)
                }
            }
        } else if (liveStatus == LiveStatus.ON.code) {
            findViewById<FrameLayout>(R.id.videoContainer).visibility = View.VISIBLE
        } else if (liveStatus == LiveStatus.AFTER.code) {
            findViewById<FrameLayout>(R.id.videoContainer).visibility = View.GONE
            if (TextUtils.isEmpty(liveDetails?.backUrl ?: null) && liveDetails?.backVideos?.isEmpty() == true) {
                val inflate = findViewById<ViewStub>(R.id.live_pre_vs).inflate()
                inflate?.findViewById<TextView>(R.id.tv_hint)?.text = getString(R.string.live_has_no_back)
            }
        }
    }

    /**
     * Sets control visibility per status. PRE shows the anchor's camera and mic tools. For
     * audiences, PRE shows the mic, orientation and hand buttons only within 30 minutes of the
     * start. ON shows quit and camera tools to the anchor and mic and hand to audiences. AFTER
     * shows only the title, plus orientation when replay videos exist. Any other status code
     * leaves every view unchanged.
     */
    private fun updateControlsForStatus() {
        val details = liveDetails
        when (liveStatus) {
            LiveStatus.PRE.code -> {
                if (isAnchor) {
                    findViewById<ImageView>(R.id.iv_switch_camera).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.iv_mMuteVideo).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.iv_mMuteAudio).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.iv_switch_orientation).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.iv_hand).visibility = View.GONE
                } else {
                    if (details != null && isStartingSoon(details.startTime)) {
                        findViewById<ImageView>(R.id.iv_mMuteAudio).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.iv_switch_orientation).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.iv_hand).visibility = View.VISIBLE
                    } else {
                        findViewById<ImageView>(R.id.iv_mMuteAudio).visibility = View.GONE
                        findViewById<ImageView>(R.id.iv_switch_orientation).visibility = View.GONE
                        findViewById<ImageView>(R.id.iv_hand).visibility = View.GONE
                    }
                    findViewById<ImageView>(R.id.iv_switch_camera).visibility = View.GONE
                    findViewById<ImageView>(R.id.iv_mMuteVideo).visibility = View.GONE
                }

                findViewById<TextView>(R.id.tv_live_title).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_quit).visibility = View.GONE
            }
            LiveStatus.ON.code -> {
                findViewById<TextView>(R.id.tv_live_title).visibility = View.GONE
                if (isAnchor) {
                    findViewById<ImageView>(R.id.iv_quit).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.iv_switch_camera).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.iv_mMuteVideo).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.iv_mMuteAudio).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.iv_hand).visibility = View.GONE
                } else {
                    findViewById<ImageView>(R.id.iv_quit).visibility = View.GONE
                    findViewById<ImageView>(R.id.iv_switch_camera).visibility = View.GONE
                    findViewById<ImageView>(R.id.iv_mMuteVideo).visibility = View.GONE
                    findViewById<ImageView>(R.id.iv_mMuteAudio).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.iv_hand).visibility = View.VISIBLE
                }
                findViewById<ImageView>(R.id.iv_switch_orientation).visibility = View.VISIBLE
            }
            LiveStatus.AFTER.code -> {
                findViewById<TextView>(R.id.tv_live_title).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_quit).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_switch_camera).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_mMuteVideo).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_mMuteAudio).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_hand).visibility = View.GONE
                val size = liveDetails?.backVideos?.size ?: 0
                if (size > 0) {
                    findViewById<ImageView>(R.id.iv_switch_orientation).visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(R.id.iv_switch_orientation).visibility = View.GONE
                }
                findViewById<TextView>(R.id.tv_live_title).text = liveDetails?.title
            }
        }
    }

    /**
     * 30 * 60 * 1000 = 1,800,000 ms. A start 20 minutes ahead gives 1,200,000, so true. A start
     * already past gives a negative value, also true. A start 40 minutes ahead gives false.
     */
    private fun isStartingSoon(startMillis: Long): Boolean {
        return startMillis - System.currentTimeMillis() < 30 * 60 * 1000
    }

    /**
     * Only the anchor gets a countdown, and only when the details carry an endTime. Both
     * conditions act only while the status is PRE or ON.
     */
    private fun startCountdown() {
        val endTime = liveDetails?.endTime
        if (!isAnchor || endTime == null) return
        countdownTimer = CountdownTimer(endTime)

        // Shows the delay notice while the class is PRE or ON, and returns true in every case.
        countdownTimer?.startCondition = {
            if (liveStatus == LiveStatus.PRE.code ||
                liveStatus == LiveStatus.ON.code) {
                val dialog = CommonDialogService.peekInstance().createDialog(this)
                    .setTitle(R.string.dialog_prompt)
                    .setMessage(R.string.live_delay_room_tips)
                    .setPositiveButton(R.string.i_know, CloseDialogListener())
                dialog.show(supportFragmentManager, "DelayCloseRoomTipsDialog")
            }
            true
        }

        // When it fires during PRE or ON, it leaves the channel, shows a non-cancelable notice,
        // sends the close message and asks the server to set AFTER. It returns true only when
        // details exist; otherwise it returns false.
        countdownTimer?.endCondition = setEndCondition@{
            if (liveStatus == LiveStatus.PRE.code || liveStatus == LiveStatus.ON.code) {
                leaveRtcChannel()
                val dialog = CommonDialogService.peekInstance().createDialog(this)
                    .setCancelable(false)
                    .setTitle(R.string.dialog_prompt)
                    .setMessage(R.string.live_auto_close_room_tips)
                    .setPositiveButton(R.string.i_know, object : DialogClickListener {
                        override fun onClick(dialog: CommonDialog) {
                            dialog.onBackPressed()
                            finish()
                        }
                    })
                dialog.show(supportFragmentManager, "AutoCloseRoomTipsDialog")
                remoteLoginListener?.sendCloseLive(liveDetails?.senderId, null)
                liveDetails?.let {
                    LiveClassFacade.getInstance().updateLiveStatus(it.liveHouseName, LiveStatus.AFTER)
                    return@setEndCondition true
                }
            }
            false
        }

        countdownTimer?.start()
    }

    /**
     * The session-state update is posted to the UI thread and skipped once the activity is
     * destroyed. The engine leaves the channel at once on the calling thread.
     */
    private fun leaveRtcChannel() {
        runOnUiThread {
            if (!isActivityDestroyed) {
                LiveSessionState.leaveLive(liveId)
            }
        }
        getRtcEngine()?.leaveChannel()
    }

    /**
     * Creates the SDK only when the details carry a whiteboard. joinWhiteboard returns under the
     * same null check, so mWhiteSdk is never read uninitialized.
     */
    private fun initWhiteboard() {
        val details = liveDetails
        if (details != null && details.whiteBoard != null) {
            mWhiteSdk = WhiteSdk(
                findViewById<WhiteboardView>(R.id.whiteboardView),
                this,
                WhiteSdkConfiguration(DeviceType.touch, 10.0, 0.0)
            )
        }
    }

    /**
     * Joins with the current user id in the payload, writable only for the anchor. On success it
     * keeps the room for size refreshes, applies the same writable flag on the room and disables
     * board operations. On failure it logs and toasts the SDK message, if any.
     */
    private fun joinWhiteboard() {
        val details = liveDetails
        val whiteBoard: WhiteBoard = details?.whiteBoard ?: return

        val userId = Myself.get().userId
        val roomParams = RoomParams(whiteBoard.uuid, whiteBoard.token, WhiteboardUserPayload().also { it.setUserId(userId) })
        roomParams.setWritable(isAnchor)
        mWhiteSdk.joinRoom(roomParams, WhiteboardCallbacks(), object : Promise<Room> {

            override fun then(room: Room) {
                Logger2.logInfo("Enter whiteboard room success:(userId:$userId) ")
                whiteboardRoom = room
                whiteboardRoom?.setWritable(isAnchor, ResultPromise())
                room.disableOperations(true)
            }

            override fun catchEx(t: SDKError?) {
                Logger2.logInfo("Enter whiteboard room failed (userId:$userId): $t ")
                t?.message?.let { ToastUtils.show(it) }
            }
        })
    }

    /**
     * Supplies the audience list for this live and classroom to the fragments through the delegate
     * interface.
     */
    override fun getAudienceList(): Observable<LiveClassAudience> {
        return LiveClassFacade.getInstance().getLiveAudiences(liveId, classroomId)
    }

    /**
     * When all mics are forbidden, a non-anchor also turns off its own mic; then a toast appears
     * and nothing is sent to the server. Otherwise it sends an all-users forbidden-words update
     * through applyForbiddenWords with no callback.
     */
    override fun onAllMicForbidden(isForbidden: Boolean) {
        if (!isAnchor && isForbidden) {
            setMuteAudioState(false)
        }
        if (isForbidden) {
            ToastUtils.show(R.string.live_microphone_closed)
            return
        }
        applyForbiddenWords(LiveAllForbiddenWords().also {
            words ->
            words.all = LiveAllForbiddenWords.AllForbiddenWordsStatus.FORBIDDEN.typeName
        }, null
        )
    }

    /**
     * If the target is this user, its own mic follows !isRaising. For an all-users change, only a
     * toast is shown, to the user whose token matches, and no request is sent. Otherwise one entry
     * keyed by the user's token, with isRaising as its forbidden flag, is sent and the result goes
     * to callback.
     */
    override fun updateUserMic(user: LiveUser, isRaising: Boolean, isAll: Boolean, callback: ((Boolean) -> Unit)?) {
        if (user.uid == liveDetails?.getuId()) {
            setMuteAudioState(!isRaising)
        }
        if (isAll) {
            if (Myself.get().token == user.token) {
                ToastUtils.show(if (isRaising) R.string.live_microphone_closed else R.string.live_microphone_opened)
            }
            return
        }
        applyForbiddenWords(LiveAllForbiddenWords().also {
            words ->
            words.users = arrayListOf<LiveForbiddenWords>(LiveForbiddenWords().also {
                w ->
                w.userId = user.token
                w.isForbiddenWord = isRaising
            })
        }, callback)
    }

    /**
     * Does nothing, and never calls callback, while the details or the house name are null.
     * Otherwise the result is passed to NotifyResultListener with the words and callback.
     */
    private fun applyForbiddenWords(forbiddenWords: LiveAllForbiddenWords, callback: ((Boolean) -> Unit)?) {
        liveDetails?.let {
            it.liveHouseName?.let {
                LiveClassFacade.getInstance().updateForbiddenWords(it, forbiddenWords)
                    .subscribe(NotifyResultListener(forbiddenWords, callback))
            }
        }
    }

    /**
     * A null uid or this user's uid is handled; any other uid is ignored. The button state is set
     * before the raise or revoke request.
     */
    override fun onHandRaisedChanged(uId: Int?, state: Boolean) {
        if (uId != null && uId != liveDetails?.getuId()) return
        findViewById<ImageView>(R.id.iv_hand).isActivated = state
        if (state) {
            raiseHand()
        } else {
            lowerHand()
        }
    }

    /**
     * Sends a put-down-hands request for this house. Nothing happens while the details or the
     * house name are null.
     */
    override fun cancelMicRequest() {
        val details = liveDetails ?: return
        details.liveHouseName?.also {
            LiveClassFacade.getInstance().putDownHands(it)
                .subscribe(CancelSuccessListener())
        }
    }

    /**
     * Sends the raise-hand request. WaitingToastListener handles the response.
     */
    private fun raiseHand() {
        val details = liveDetails ?: return
        details.liveHouseName?.also {
            LiveClassFacade.getInstance().raiseHand(it)
                .subscribe(WaitingToastListener())
        }
    }

    /**
     * Revokes the raised hand and ignores the response.
     */
    private fun lowerHand() {
        val details = liveDetails ?: return
        details.liveHouseName?.also {
            LiveClassFacade.getInstance().revokeHandsUp(it)
                .subscribe(IgnoreResponseListener())
        }
    }

    /**
     * Clears all four control activations, attaches the stats manager to the video grid and puts
     * the engine into a non-publishing state: audience role with local video disabled. Called
     * before joining and again on record start.
     */
    private fun resetControlButtons() {
        findViewById<ImageView>(R.id.iv_switch_camera).isActivated = false
        findViewById<ImageView>(R.id.iv_mMuteVideo).isActivated = false
        findViewById<ImageView>(R.id.iv_mMuteAudio).isActivated = false
        findViewById<ImageView>(R.id.iv_switch_orientation).isActivated = false

        findViewById<VideoGridContainer>(R.id.mVideoGridContainer)
            .setStatsManager(statsManager)

        getRtcEngine()?.let {
            it.setBeautyEffectOptions(true, RtcConstants.BEAUTY_OPTIONS)
            it.setClientRole(Constants.CLIENT_ROLE_AUDIENCE)
            it.enableLocalVideo(false)
        }
    }

    /**
     * Each handler is registered through onSingleClick, and initListener runs once, after details
     * arrive.
     */
    private fun initListener() {
        ViewClickHelper.onSingleClick(findViewById<ImageView>(R.id.iv_quit)) { quitLive() }

        // Flips the hand button's current state; setHandRaisedState updates the fragment and the
        // button.
        ViewClickHelper.onSingleClick(findViewById<ImageView>(R.id.iv_hand)) {

            val state = !findViewById<ImageView>(R.id.iv_hand).isActivated
            setHandRaisedState(state)
        }


        // Anchor branch: before publishing, a tap changes only the engine role and stores the new
        // state in savedAudioMuteState, so startPublishing restores it. While publishing, an
        // active (on) button mutes the audio stream. Example: activated true while publishing →
        // muteLocalAudioStream(true), then the button becomes inactive.
        ViewClickHelper.onSingleClick(findViewById<ImageView>(R.id.iv_mMuteAudio)) {
            view ->

            if (isAnchor) {
                if (!isPublishing) {
                    val state = !view.isActivated
                    updateLocalPublish(state, false)
                    savedAudioMuteState = if (state) 1 else 0
                } else {
                    getRtcEngine()?.muteLocalAudioStream(view.isActivated)
                }
                view.isActivated = !view.isActivated
                liveDetails?.let {
                    val uid = it.getuId()
                    childFragment?.updateAudienceMember(uid.toString(), findViewById<ImageView>(R.id.iv_mMuteAudio).isActivated)
                }
                return@onSingleClick
            }
            // An audience user can turn the mic off directly, but turning it on first asks the
            // server whether this user is forbidden to speak.
            if (view.isActivated) { // mic on
                updateLocalPublish(false)
                view.isActivated = !view.isActivated
                liveDetails?.let {
                    val uid = it.getuId()
                    childFragment?.updateAudienceMember(uid.toString(), findViewById<ImageView>(R.id.iv_mMuteAudio).isActivated)
                }
                return@onSingleClick
            }

            liveDetails?.let {
                LiveClassFacade.getInstance().getForbiddenWords(it.liveHouseName).subscribe(object : ValueListener.ValueListenerBase<LiveForbiddenWords>() {
                    override fun onValue(value: LiveForbiddenWords) {
                        // If the user is forbidden, or the activity died while waiting, the button
                        // and role stay as they were.
                        if (value.isForbiddenWord() || isActivityDestroyed) {
                            return
                        }
                        val state = !view.isActivated
                        updateLocalPublish(state)
                        view.isActivated = !view.isActivated
                        liveDetails?.let {
                            val uid = it.getuId()
                            childFragment?.updateAudienceMember(
                                uid.toString(),
                                findViewById<ImageView>(R.id.iv_mMuteAudio).isActivated
                            )
                        }
                    }
                })
                return@onSingleClick
            }
        }

        // Works only while publishing. An active button mutes the video and removes the local
        // view; an inactive one unmutes and re-adds it. The switch-camera button follows the video
        // button's new state.
        ViewClickHelper.onSingleClick(findViewById<ImageView>(R.id.iv_mMuteVideo)) {
            view ->
            if (!isPublishing) {
                ToastUtils.show(R.string.live_not_start_live)
                return@onSingleClick
            }
            val activated = view.isActivated
            getRtcEngine()?.muteLocalVideoStream(activated)
            if (activated) {
                removeLocalVideo()
            } else {
                addLocalVideo()
            }
            view.isActivated = !activated
            findViewById<ImageView>(R.id.iv_switch_camera).isActivated = !activated
        }

        // In state 0 the video is the small overlay, so tapping it swaps the layout (always for
        // audiences, for the anchor only while publishing). In state 1 the video is full-screen,
        // so a tap toggles the chat in landscape or the action bar in portrait.
        ViewClickHelper.onSingleClick(findViewById<View>(R.id.mViewTouchVideo)) {

            if (layoutSwapState == 0) {
                if (!isAnchor || isPublishing) {
                    swapVideoAndBoard()
                }

            } else {
                if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    toggleLandChat()
                } else {
                    toggleActionBar()
                }
            }
        }

        // Mirror of the video-area handler: the full-screen board toggles chrome in state 0, and
        // the small board swaps in state 1.
        ViewClickHelper.onSingleClick(findViewById<View>(R.id.mViewTouchBoard)) {
            if (layoutSwapState == 0) {
                if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    toggleLandChat()
                } else {
                    toggleActionBar()
                }
            } else {
                if (!isAnchor || isPublishing) {
                    swapVideoAndBoard()
                }
            }
        }

        // Records whether the chat list was open, opens the input with the keyboard, hides the
        // action bar and list and shows the collapsed-chat button. The option bar ends invisible
        // because the later assignment wins.
        ViewClickHelper.onSingleClick(findViewById<LinearLayout>(R.id.tv_show_input)) {
            isLandChatVisible = this@LiveActivity.findViewById<FrameLayout>(R.id.land_chat_layout).visibility == View.VISIBLE
            setLandChatVisible(true)
            setActionBarVisible(false)
            setLandChatLayoutVisible(false)
            findViewById<LinearLayout>(R.id.fl_land_chet_option).visibility = View.VISIBLE
            findViewById<FrameLayout>(R.id.tv_show_chat).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.fl_land_chet_option).visibility = View.INVISIBLE
        }

        // Expands the chat list, clears the unread red dot and hides the collapsed-chat button.
        ViewClickHelper.onSingleClick(findViewById<FrameLayout>(R.id.tv_show_chat)) {
            setLandChatLayoutVisible(true)
            setActionBarVisible(false)
            findViewById<LinearLayout>(R.id.fl_land_chet_option).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_red_dot).visibility = View.INVISIBLE
            findViewById<FrameLayout>(R.id.tv_show_chat).visibility = View.GONE
        }

        // Empty text or no network only shows a toast. Otherwise it closes the input, restores the
        // bar and list from isLandChatVisible, posts the text as a type-2001 message on the
        // chat-send bus and clears the field.
        ViewClickHelper.onSingleClick(findViewById<TextView>(R.id.btn_land_chat_send)) {
            val message = findViewById<EditText>(R.id.et_land_chat_message).text.toString()
            if (StringUtils.isNotEmpty(message)) {
                if (NetworkUtils.isNetworkAvailable()) {
                    setLandChatVisible(false)

                    setActionBarVisible(!isLandChatVisible)
                    setLandChatLayoutVisible(isLandChatVisible)
                    val chatMessage = LiveChatMessage()
                    chatMessage.setMessage(message)
                    chatMessage.setType(2001)
                    RxBusUtils.postEvent(
                        "LIVE_ACTIVITY_CHAT_SEND",
                        chatMessage
                    )
                    findViewById<EditText>(R.id.et_land_chat_message).text.clear()
                    findViewById<LinearLayout>(R.id.fl_land_chet_option).visibility = View.VISIBLE
                    findViewById<FrameLayout>(R.id.tv_show_chat).visibility = if (isLandChatVisible) View.GONE else View.VISIBLE
                } else {
                    ToastUtils.show(R.string.network_unavailable)
                }
            } else {
                ToastUtils.show(R.string.input_text)
            }
        }
    }

    /**
     * Only an anchor in a running class gets the close-room dialog; in every other case the tap
     * does nothing.
     */
    private fun quitLive() {
        if (liveStatus == LiveStatus.ON.code && isAnchor) {
            val onQuitCompleted = QuitLiveHandler(this)
            val dialog = CommonDialogService.peekInstance().createDialog(this)
                .setTitle(R.string.live_close_room)
                .setMessage(R.string.live_close_room_tips)
                .setPositiveButton(R.string.dialog_cancel, DismissClickListener())
                .setPositiveButton(R.string.dialog_confirm, StopRecordingThenQuit(this, onQuitCompleted))
            dialog.show(supportFragmentManager, "CloseLiveDialog")
        }
    }

    /**
     * In landscape the top container fills the screen and the landscape chat scrolls to the child
     * fragment's chat count. In portrait its height becomes 0 and the child fragment scrolls to
     * the landscape chat's first visible position. The whiteboard size is refreshed after the
     * layout change.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        val layout = findViewById<FrameLayout>(R.id.fl_top_container)
        var lp = layout.layoutParams
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            lp.height = RelativeLayout.LayoutParams.MATCH_PARENT
            landChatFragment?.scrollToPosition(childFragment?.getChatCount() ?: 0)
        } else {
            lp.height = 0
            childFragment?.setTop(landChatFragment?.firstVisiblePosition() ?: 0)

        }
        findViewById<FrameLayout>(R.id.fl_top_container).layoutParams = lp

        refreshWhiteboardSize()
    }

    /**
     * Decides from the requested orientation, not the actual one. Leaving landscape clears
     * fullscreen and shows the small container again. Entering landscape sets fullscreen and
     * toggles the action bar. Any focused EditText loses its keyboard.
     */
    fun changeScreen(view: View) {
        val landscape: Boolean
        if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            val imageView = findViewById<ImageView>(R.id.iv_switch_orientation)
            imageView.isActivated = false
            landscape = false

            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            findViewById<LinearLayout>(R.id.fl_land_chet_option).visibility = View.INVISIBLE
            setVideoVisible(true)
        } else {
            val imageView = findViewById<ImageView>(R.id.iv_switch_orientation)
            imageView.isActivated = true
            landscape = true

            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
            findViewById<LinearLayout>(R.id.fl_land_chet_option).visibility = View.VISIBLE
            toggleActionBar()
        }
        requestedOrientation = if (landscape) {
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        } else {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        val focus = currentFocus
        if (focus is EditText) {
            ContentUtils.hideSoftInput(this, focus)
        }
    }

    /**
     * The action bar and the small video container are shown in turn: hiding the bar shows the
     * video and the back button. The landscape option bar shows with the bar only in landscape.
     */
    private fun toggleActionBar() {
        if(findViewById<RelativeLayout>(R.id.rl_actionbar).visibility == View.VISIBLE){
            findViewById<RelativeLayout>(R.id.rl_actionbar).visibility = View.INVISIBLE
            setVideoVisible(true)
            findViewById<LinearLayout>(R.id.fl_land_chet_option).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.iv_back).visibility = View.VISIBLE
        } else {
            findViewById<RelativeLayout>(R.id.rl_actionbar).visibility =View.VISIBLE
            setVideoVisible(false)
         if(requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
             findViewById<LinearLayout>(R.id.fl_land_chet_option).visibility =View.VISIBLE
         }else{
             findViewById<LinearLayout>(R.id.fl_land_chet_option).visibility =View.INVISIBLE
         }

            findViewById<ImageView>(R.id.iv_back).visibility = View.INVISIBLE
        }


    }

    /**
     * If both the chat list and the input are already closed, only the action bar toggles;
     * otherwise the chat is closed first and then the bar toggles.
     */
    private fun toggleLandChat() {
        if (findViewById<FrameLayout>(R.id.land_chat_layout).visibility == View.INVISIBLE &&
            findViewById<LinearLayout>(R.id.land_chat_input_layout).visibility == View.GONE) {
            toggleActionBar()
        } else {
            hideLandChat()
            toggleActionBar()
        }
    }

    /**
     * Collapses an open chat list back to its buttons, and closes an open input together with its
     * keyboard. Each part is checked separately.
     */
    private fun hideLandChat() {
        if (findViewById<FrameLayout>(R.id.land_chat_layout).visibility == View.VISIBLE) {
            findViewById<FrameLayout>(R.id.land_chat_layout).visibility = View.INVISIBLE
            findViewById<FrameLayout>(R.id.tv_show_chat).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.tv_show_input).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.fl_land_chet_option).visibility = View.INVISIBLE
        }
        if (findViewById<LinearLayout>(R.id.land_chat_input_layout).visibility == View.VISIBLE) {
            ContentUtils.hideKeyboard(this)
            findViewById<LinearLayout>(R.id.land_chat_input_layout).visibility = View.GONE
        }
    }

    /**
     * Unlike toggleActionBar, this sets an explicit state, and the option bar follows the action
     * bar in both orientations.
     */
    private fun setActionBarVisible(isVisible: Boolean) {
        if (isVisible) {
            findViewById<RelativeLayout>(R.id.rl_actionbar).visibility = View.VISIBLE

            setVideoVisible(false)
            findViewById<LinearLayout>(R.id.fl_land_chet_option).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_back).visibility = View.INVISIBLE
        } else {
            findViewById<RelativeLayout>(R.id.rl_actionbar).visibility = View.INVISIBLE
            setVideoVisible(true)
            findViewById<LinearLayout>(R.id.fl_land_chet_option).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.iv_back).visibility = View.VISIBLE
        }
    }

    private fun setLandChatLayoutVisible(isVisible: Boolean) {
        findViewById<FrameLayout>(R.id.land_chat_layout).visibility = if (isVisible) View.VISIBLE else View.INVISIBLE

    }

    /**
     * GONE, not INVISIBLE, is used for the input row, and toggleLandChat tests for exactly GONE.
     */
    private fun setLandChatVisible(isVisible: Boolean) {
        val layout = findViewById<LinearLayout>(R.id.land_chat_input_layout)
        if (isVisible) {
            layout.visibility = View.VISIBLE
            KeyboardUtil.showKeyboard(findViewById<LinearLayout>(R.id.land_chat_input_layout))
        } else {
            layout.visibility = View.GONE
            KeyboardUtil.hideKeyboard(findViewById<EditText>(R.id.et_land_chat_message))
        }
    }

    /**
     * Anchor only. The first call, when both saved states are -1, turns audio and video on and
     * saves 1 for both. Later calls restore the buttons and streams from the saved values; for
     * example, a saved audio 0 and video 1 gives a muted mic with the local view shown.
     */
    private fun startPublishing() {
        if (!isAnchor) {
            return
        }
        isPublishing = true

        val engine = getRtcEngine()
        engine?.let {
            it.setClientRole(Constants.CLIENT_ROLE_BROADCASTER)
            it.enableLocalAudio(true)
            it.enableLocalVideo(true)
            if (savedVideoMuteState == -1 && savedAudioMuteState == -1) {
                addLocalVideo()
                it.muteLocalAudioStream(false)
                it.muteLocalVideoStream(false)
                findViewById<ImageView>(R.id.iv_mMuteAudio).isActivated = true
                findViewById<ImageView>(R.id.iv_mMuteVideo).isActivated = true
                savedAudioMuteState = 1
                savedVideoMuteState = 1
            } else {
                findViewById<ImageView>(R.id.iv_mMuteAudio).isActivated = savedAudioMuteState == 1
                findViewById<ImageView>(R.id.iv_mMuteVideo).isActivated = savedVideoMuteState == 1
                if (findViewById<ImageView>(R.id.iv_mMuteVideo).isActivated) {
                    addLocalVideo()
                } else {
                    removeLocalVideo()
                }
                it.muteLocalAudioStream(!findViewById<ImageView>(R.id.iv_mMuteAudio).isActivated)
                it.muteLocalVideoStream(!findViewById<ImageView>(R.id.iv_mMuteVideo).isActivated)
            }
            findViewById<ImageView>(R.id.iv_switch_camera).isActivated = true
        }
    }

    /**
     * Saves the current button states before clearing them, so the next startPublishing can
     * restore them.
     */
    private fun stopPublishing() {
        isPublishing = false

        val engine = getRtcEngine()
        engine?.let {
            it.setClientRole(Constants.CLIENT_ROLE_AUDIENCE)
            removeLocalVideo()
            it.muteLocalAudioStream(true)
            it.muteLocalVideoStream(true)

            savedAudioMuteState = if (findViewById<ImageView>(R.id.iv_mMuteAudio).isActivated) 1 else 0
            savedVideoMuteState = if (findViewById<ImageView>(R.id.iv_mMuteVideo).isActivated) 1 else 0

            findViewById<ImageView>(R.id.iv_mMuteVideo).isActivated = false
            findViewById<ImageView>(R.id.iv_mMuteAudio).isActivated = false
            findViewById<ImageView>(R.id.iv_switch_camera).isActivated = false
        }
    }

    /**
     * Uses this user's uid, or 0 without details, and records it as localUid for swaps.
     */
    private fun addLocalVideo() {
        localUid = liveDetails?.getuId() ?: 0
        val surfaceV = createVideoView(localUid, true)
        findViewById<VideoGridContainer>(R.id.mVideoGridContainer).addVideoView(
            localUid,
            surfaceV,
            true
        )
    }

    /**
     * Removes the canvas for this user's uid and updates its visibility in the grid; localUid is
     * left unchanged.
     */
    private fun removeLocalVideo() {
        val uid = liveDetails?.getuId() ?: 0
        removeVideoCanvas(uid, true)
        findViewById<VideoGridContainer>(R.id.mVideoGridContainer)?.setVideoVisibility(
            uid,
            true
        )
    }

    /**
     * Sets the role from isPublisher, and when publishing also unmutes audio. Video stays muted
     * unless publishing is active and initialPublish is false. With the default true it stays
     * muted; with false and isPublishing true it is unmuted.
     */
    private fun updateLocalPublish(isPublisher: Boolean, initialPublish: Boolean = true) {
        val engine = getRtcEngine()
        engine?.let {
            it.setClientRole(if (isPublisher) Constants.CLIENT_ROLE_BROADCASTER else Constants.CLIENT_ROLE_AUDIENCE)
            if (isPublisher) {
                it.muteLocalAudioStream(false)
                it.muteLocalVideoStream(!isPublishing || initialPublish)
            }
        }
    }

    /**
     * The engine callback is moved to the UI thread; after destruction it is dropped, and any
     * exception from the view setup is logged.
     */
    override fun onFirstRemoteVideoFrame(uid: Int, width: Int, height: Int, elapsed: Int) {
        runOnUiThread {
            if (!isActivityDestroyed) {
                try {
                    onRemoteUserJoined(uid)
                } catch (e: Exception) {
                    Logger2.logStackTrace(e)
                }
            }
        }
    }

    /**
     * Stats key 0 holds the local user's data. Every stats handler returns at once when the stats
     * manager is disabled.
     */
    override fun onLocalVideoStats(stats: IRtcEngineEventHandler.LocalVideoStats) {
        if (!statsManager.isEnabled) {
            return
        }

        val data = statsManager.getStatsData(0) as LocalStatsData?
        data?.setWidth(videoDimension.width)
        data?.setHeight(videoDimension.height)
        data?.setFrameRate(stats.sentFrameRate)
    }

    override fun onRtcStats(stats: IRtcEngineEventHandler.RtcStats) {
        if (!statsManager.isEnabled) return

        val data = statsManager.getStatsData(0) as LocalStatsData?
        data?.setLastMileDelay(stats.lastmileDelay)
        data?.setTxVideoKBitRate(stats.txVideoKBitRate)
        data?.setRxVideoKBitRate(stats.rxVideoKBitRate)
        data?.setTxAudioKBitRate(stats.txAudioKBitRate)
        data?.setRxAudioKBitRate(stats.rxAudioKBitRate)
        data?.setCpuAppUsage(stats.cpuAppUsage)
        data?.setCpuTotalUsage(stats.cpuTotalUsage)
        data?.setTxPacketLossRate(stats.txPacketLossRate)
        data?.setRxPacketLossRate(stats.rxPacketLossRate)
    }

    /**
     * The bad-network check runs before the stats gate, so the throttled toast works even with
     * stats disabled. uid 0 stands for the local user.
     */
    override fun onNetworkQuality(uid: Int, txQuality: Int, rxQuality: Int) {
        Logger2.logInfo("直播网络质量监听："+uid+" ------   " + txQuality+"  -----  "+rxQuality)
        checkNetworkQuality(uid, rxQuality)
        if (!statsManager.isEnabled) return

        val data = statsManager.getStatsData(uid)
        data?.setUplinkQuality(statsManager.getQualityLabel(txQuality))
        data?.setDownlinkQuality(statsManager.getQualityLabel(rxQuality))
    }


    override fun onRemoteVideoStats(stats: IRtcEngineEventHandler.RemoteVideoStats) {
        if (!statsManager.isEnabled) return

        val remoteData = statsManager.getStatsData(stats.uid) as RemoteStatsData?
        remoteData?.setWidth(stats.width)
        remoteData?.setHeight(stats.height)
        remoteData?.setFrameRate(stats.rendererOutputFrameRate)
        remoteData?.setVideoDelay(stats.delay)
    }

    override fun onRemoteAudioStats(stats: IRtcEngineEventHandler.RemoteAudioStats) {
        if (!statsManager.isEnabled) return

        val remoteData = statsManager.getStatsData(stats.uid) as RemoteStatsData?
        remoteData?.setNetworkDelay(stats.networkTransportDelay)
        remoteData?.setJitterDelay(stats.jitterBufferDelay)
        remoteData?.setAudioLossRate(stats.audioLossRate)
        remoteData?.setAudioQuality(statsManager.getQualityLabel(stats.quality))
    }

    override fun onSpeakForbidden(isForbidden: Boolean) {
        if (isForbidden && !isAnchor) {
            setMuteAudioState(false)
        }
    }

    /**
     * The stats manager is released on every finish path, including the dialogs.
     */
    override fun finish() {
        super.finish()

        statsManager.release()
    }

    /**
     * Without details, back works as usual. In landscape it first returns to portrait. Otherwise
     * an anchor in a running class moves to the background, a class starting within 30 minutes
     * offers the quit dialog, and anything else finishes. Audiences get the dialog while ON or
     * starting soon.
     */
    override fun onBackPressed() {
        val details = liveDetails
        if (details == null) {
            super.onBackPressed()
            return
        }
        if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            hideLandChat()
            val imageView = findViewById<ImageView>(R.id.iv_switch_orientation)
            changeScreen(imageView)
            return
        }

        if (isAnchor) {
            if (liveStatus == LiveStatus.ON.code) {
                moveToBackground()
            } else if (liveStatus == LiveStatus.PRE.code && isStartingSoon(details.startTime)) {
                showQuitDialog()
            } else {
                finish()
            }
        } else {
            if (liveStatus == LiveStatus.ON.code) {
                showQuitDialog()
            } else if (liveStatus == LiveStatus.PRE.code && isStartingSoon(details.startTime)) {
                showQuitDialog()
            } else {
                finish()
            }
        }
    }

    /**
     * Option 1 keeps the session running in the background and option 2 finishes; any other index
     * does nothing.
     */
    private fun showQuitDialog() {
        val selectionDialog = LiveSelectionDialog()
        selectionDialog.listener = (object : OnSelectionListener {

            override fun onIndexChanged(index: Int) {
                if (index == 1) {
                    moveToBackground()
                } else if (index == 2) {
                    finish()
                }
            }

        })
        selectionDialog.show(supportFragmentManager, "QuitLiveDialog")
    }

    /**
     * Layout click hook that behaves exactly like the back button.
     */
    fun onLeaveClicked(view: View) {
        onBackPressed()
    }

    /**
     * A toast is shown while not publishing, but the camera switch is still requested either way.
     */
    fun onSwitchCameraClicked(view: View) {
        if (!isPublishing) {
            ToastUtils.show(R.string.live_not_start_live)
        }
        getRtcEngine()?.switchCamera()

    }

    /**
     * Computed on each read from liveDetails, so it changes as soon as details arrive.
     */
    val isAnchor: Boolean
        get() = StringUtils.equalsNullSafe(this.liveDetails?.senderId,Myself.get().userId)

    /**
     * The full params match the parent; the small ones give a 90 × 51 dp overlay in the
     * bottom-right corner, with margins of 13 dp at the end and 14 dp at the bottom.
     */
    private fun setupLayoutParams() {
        fullLayoutParams = RelativeLayout.LayoutParams(-1, -1)
        smallLayoutParams = RelativeLayout.LayoutParams(ContentUtils.dpToPx(90.0f), ContentUtils.dpToPx(51.0f))
        smallLayoutParams?.setMarginEnd(ContentUtils.dpToPx(13.0f))
        smallLayoutParams?.bottomMargin = ContentUtils.dpToPx(14.0f)
        smallLayoutParams?.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        smallLayoutParams?.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
    }

    /**
     * Acts only in landscape, on whichever container is the small overlay: the board in state 1,
     * the video in state 0.
     */
    private fun setVideoVisible(visible: Boolean) {
        if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            findViewById<FrameLayout>(if (layoutSwapState == 1) R.id.boardContainer else R.id.videoContainer).visibility = if (visible) View.VISIBLE else View.INVISIBLE
        }
    }

    /**
     * When the video button is active, the local view is rebuilt before the swap. The container
     * moved to the small params gets the higher z so it stays on top. The whiteboard is resized
     * afterwards.
     */
    private fun swapVideoAndBoard() {
        if (findViewById<ImageView>(R.id.iv_mMuteVideo).isActivated) {
            detachVideo()
            reattachVideo()
        }
        if (layoutSwapState == 0) {

            findViewById<FrameLayout>(R.id.videoContainer).z = 1.0f
            findViewById<FrameLayout>(R.id.boardContainer).z = 2.0f
            findViewById<FrameLayout>(R.id.videoContainer).layoutParams = fullLayoutParams
            findViewById<FrameLayout>(R.id.boardContainer).layoutParams = smallLayoutParams
            layoutSwapState = 1
        } else {
            findViewById<FrameLayout>(R.id.boardContainer).z = 1.0f
            findViewById<FrameLayout>(R.id.videoContainer).z = 2.0f
            findViewById<FrameLayout>(R.id.boardContainer).layoutParams = fullLayoutParams
            findViewById<FrameLayout>(R.id.videoContainer).layoutParams = smallLayoutParams
            layoutSwapState = 0
        }
        refreshWhiteboardSize()
    }

    /**
     * Re-creates the view for localUid; isAnchor picks whether it is treated as the local stream.
     */
    private fun reattachVideo() {
        val surfaceV = createVideoView(localUid, isAnchor)
        findViewById<VideoGridContainer>(R.id.mVideoGridContainer).addVideoView(localUid, surfaceV, isAnchor)
    }

    private fun detachVideo() {
        removeVideoCanvas(localUid, isAnchor)
        findViewById<VideoGridContainer>(R.id.mVideoGridContainer).setVideoVisibility(localUid, isAnchor)
    }

    /**
     * Waits 300 ms so the new container size is laid out before the room resizes; skipped once the
     * activity is destroyed or while no room was joined.
     */
    private fun refreshWhiteboardSize() {
        ContentUtils.postDelayed2({

            if (!isActivityDestroyed) {
                whiteboardRoom?.refreshViewSize()
            }
        }, 300)
    }

    /**
     * Leaves the channel before showing a non-cancelable end notice whose button finishes the
     * activity.
     */
    fun showLiveEndDialog() {
        if (endDialogShown) return
        endDialogShown = true
        leaveRtcChannel()
        val dialog = CommonDialogService.peekInstance().createDialog(this)
            .setTitle(R.string.dialog_prompt)
            .setMessage(R.string.live_end)
            .setCancelable(false)
            .setPositiveButton(R.string.i_know, object : DialogClickListener {
                override fun onClick(dialog: CommonDialog) {
                    finish()
                    dialog.onBackPressed()
                }
            })
        dialog.show(supportFragmentManager, "LiveEndDialog")
    }

    // Quality values 4 to 6 for the local user are reported as a bad network, at most once per 4 seconds
    private fun checkNetworkQuality(uid: Int, rxQuality: Int) {
        // Any other uid or quality value is ignored. The first matching report also creates
        // throttleSubject and its subscription.
        if (uid == 0 && (rxQuality == 4 || rxQuality == 5 || rxQuality == 6)) {
            throttleSubject.onNext(0)
        }
    }

    /**
     * The wording differs for the anchor and for audiences.
     */
    private fun showNetworkBadToast() {
        if (isAnchor) {
            ToastUtils.show(R.string.live_anchor_network_bad)
        } else {
            ToastUtils.show(R.string.live_audience_network_bad)
        }
    }

    /**
     * Returning from the stopped state clears the background session state set by
     * moveToBackground.
     */
    override fun onRestart() {
        super.onRestart()
        clearLiveState()
    }

    /**
     * Stops the countdown so its conditions cannot fire dialogs on a destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        LiveSessionState.setKeepAlive(false)
        countdownTimer?.stop()
    }

    /**
     * Hands this activity and liveId to LiveSessionState and marks the session as in the
     * background; onRestart and clearLiveState undo this.
     */
    private fun moveToBackground() {
        moveTaskToBack(true)
        LiveSessionState.setKeepAlive(false)
        LiveSessionState.setActivity(this)
        LiveSessionState.startLive(liveId)
        LiveSessionState.setInBackground(true)
    }

    /**
     * Resets the session's background flag, live id and activity reference; called on setup and on
     * restart.
     */
    private fun clearLiveState() {
        LiveSessionState.setInBackground(false)
        LiveSessionState.startLive("")
        LiveSessionState.setActivity(null)
    }
}

/*
 * Base screen for live video that registers itself as a listener on the shared RtmClient2 instance
 * and sets the video encoder when created. It then offers helpers to join a channel, create or
 * detach render views and reach the stats manager. Every engine call goes through RtmClient2's
 * engine with a null-safe call, so it is skipped when no engine exists. onCreate registers and
 * configures; onDestroy unregisters and leaves the channel. The empty listener callbacks at the
 * end are defaults that subclasses override.
 */
package org.ixnozo.blackboard.android.features.message.live.activity.base

import android.os.Bundle
import android.view.SurfaceView

import com.common.module.facade.base.ui.BaseActivity

import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.RtcEngine
import io.agora.rtc.video.VideoCanvas
import io.agora.rtc.video.VideoCanvas.RENDER_MODE_HIDDEN
import io.agora.rtc.video.VideoEncoderConfiguration

import org.ixnozo.blackboard.android.features.message.live.rtc.LConstants
import org.ixnozo.blackboard.android.features.message.live.rtc.RtmClient2
import org.ixnozo.blackboard.android.features.message.live.rtc.RtmClientListener2
import org.ixnozo.blackboard.android.features.message.live.rtc.helper.RtcHelper
import org.ixnozo.blackboard.android.features.message.live.rtc.stats.StatsManager

abstract class RtcBaseActivity : BaseActivity(), RtmClientListener2 {

    /**
     * Assigned only in setupVideoEncoder during onCreate; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var videoDimension: VideoEncoderConfiguration.VideoDimensions

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        RtmClient2.getInstance().addListener(this)
        setupVideoEncoder()
    }

    private fun setupVideoEncoder() {
        val rtc = getRtcEngine()
        // Assigned before the engine null check, so the field is set after onCreate even when no
        // engine exists.
        videoDimension = LConstants.VIDEO_DIMENSIONS[0]
        rtc?.apply {
            // Encodes at 15 frames per second with the orientation fixed to portrait, using the
            // dimension chosen above.
            setVideoEncoderConfiguration(
                VideoEncoderConfiguration(
                    videoDimension,
                    VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                    0,
                    VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT
                )
            )
        }
    }

    /**
     * 加入通信
     * @param channelName channel name
     * @param uid uid
     * @param token agora token
     */
    fun joinChannel(channelName: String, uid: Int, token: String?) {
        val rtc = RtmClient2.getInstance().getRtcEngine()
        // Web SDK interoperability is switched on before the join so it is in effect for this
        // channel.
        rtc?.enableWebSdkInteroperability(true)
        rtc?.joinChannel(
            token,
            channelName,
            "",
            uid
        )
    }

    protected val statsManager: StatsManager get() = RtmClient2.getInstance().statsManager

    protected fun getRtcEngine(): RtcEngine? {
        return RtmClient2.getInstance().getRtcEngine()
    }

    /**
     * The view comes from RtcEngine's static factory, so it is created and returned even without
     * an engine, but then it is not bound. A local canvas always uses uid 0, and a remote one uses
     * the given uid. RENDER_MODE_HIDDEN fills the view and crops the overflow.
     */
    protected fun createVideoView(uid: Int, isLocal: Boolean): SurfaceView {
        val view = RtcEngine.CreateRendererView(applicationContext)
        getRtcEngine()?.apply {
            if (isLocal) setupLocalVideo(VideoCanvas(view, RENDER_MODE_HIDDEN, 0))
            else setupRemoteVideo(VideoCanvas(view, RENDER_MODE_HIDDEN, uid))
        }
        return view
    }

    /**
     * Local video is detached by passing a null canvas; remote video is detached by a canvas with
     * a null view for that uid.
     */
    protected fun removeVideoCanvas(uid: Int, isLocal: Boolean) {
        getRtcEngine()?.apply {
            if (isLocal) setupLocalVideo(null)
            else setupRemoteVideo(VideoCanvas(null, RENDER_MODE_HIDDEN, uid))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here stops callbacks from reaching this destroyed activity; leaveChannel
        // ends the session joined through joinChannel.
        RtmClient2.getInstance().removeListener(this)
        getRtcEngine()?.leaveChannel()
    }


    // function
    protected fun onBackground(): RtcHelper? {
        // Builds a new RtcHelper on each call, so this result is never null despite its nullable
        // type.
        return RtcHelper()
    }

    // == rtc ================================

    override fun onLastmileProbeResult(result: IRtcEngineEventHandler.LastmileProbeResult) {}

    /**
     * These empty bodies let subclasses override only the events they handle.
     */
    override fun onUserJoined(uid: Int, elapsed: Int) {}

    override fun onJoinChannelSuccess(channel: String, uid: Int, elapsed: Int) {}

    override fun onUserOffline(uid: Int, reason: Int) {}

    override fun onLeaveChannel(stats: IRtcEngineEventHandler.RtcStats) {}

    override fun onRemoteVideoStateChanged(uid: Int, state: Int, reason: Int, elapsed: Int) {}

    override fun onLastmileQuality(quality: Int) {}

    override fun onFirstRemoteVideoDecoded(uid: Int, width: Int, height: Int, elapsed: Int) {}
}

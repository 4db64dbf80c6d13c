/*
 * Declares the RTC engine callbacks that RtmClient2's dispatcher passes on, with empty default
 * bodies and the same parameters as the engine's handler, so an implementer overrides only the
 * ones it needs. The statistics parameters are the engine handler's nested classes.
 */
package org.ixnozo.blackboard.android.features.message.live.rtc

import io.agora.rtc.IRtcEngineEventHandler

/**
 * Receives the shared RTC engine's events, passed on by RtmClient2 to every registered listener.
 * Every event is ignored unless overridden.
 */
interface RtmClientListener2 {
    fun onFirstRemoteVideoDecoded(uid: Int, width: Int, height: Int, elapsed: Int) {}

    fun onFirstRemoteVideoFrame(uid: Int, width: Int, height: Int, elapsed: Int) {}

    fun onLeaveChannel(stats: IRtcEngineEventHandler.RtcStats) {}

    fun onJoinChannelSuccess(channel: String, uid: Int, elapsed: Int) {}

    fun onUserJoined(uid: Int, elapsed: Int) {}

    fun onUserOffline(uid: Int, reason: Int) {}

    fun onLocalVideoStats(stats: IRtcEngineEventHandler.LocalVideoStats) {}

    fun onRtcStats(stats: IRtcEngineEventHandler.RtcStats) {}

    /**
     * txQuality and rxQuality are on the engine's quality scale, which
     * StatsManager.getQualityLabel turns into text.
     */
    fun onNetworkQuality(uid: Int, txQuality: Int, rxQuality: Int) {}

    fun onRemoteVideoStats(stats: IRtcEngineEventHandler.RemoteVideoStats) {}

    fun onRemoteAudioStats(stats: IRtcEngineEventHandler.RemoteAudioStats) {}

    fun onLastmileQuality(quality: Int) {}

    fun onLastmileProbeResult(result: IRtcEngineEventHandler.LastmileProbeResult) {}

    fun onRemoteVideoStateChanged(uid: Int, state: Int, reason: Int, elapsed: Int) {}
}

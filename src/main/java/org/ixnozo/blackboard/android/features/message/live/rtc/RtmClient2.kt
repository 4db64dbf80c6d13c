/*
 * Keeps one process-wide RTC engine and fans out its callbacks. The engine is created lazily on
 * the first getRtcEngine call, using the application context and the app id from the server
 * config, with an inner EventDispatcher as its event handler. Each callback that dispatcher
 * receives is passed on unchanged to every listener registered through addListener, in
 * registration order. Every holder of the singleton shares the same statsManager.
 */
package org.ixnozo.blackboard.android.features.message.live.rtc

import com.ixravel.commons.DeviceDependence
import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.RtcEngine
import com.common.module.BaseApplication
import org.ixnozo.blackboard.android.features.message.live.rtc.stats.StatsManager
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The one RTC engine of the app, made on first use with the server's agora app id, and the
 * statistics of its users. Every engine event goes to each registered listener.
 */
class RtmClient2 private constructor() {

    /**
     * Copy-on-write, so a listener can add or remove itself while an event is being passed on;
     * each forEach walks a snapshot taken when it starts.
     */
    private val listeners = CopyOnWriteArrayList<RtmClientListener2>()

    val statsManager = StatsManager()

    /**
     * Created on first access, so the server config must already hold the app id by then. Later
     * calls return the same engine.
     */
    private val engine: RtcEngine by lazy {
        RtcEngine.create(
            BaseApplication.getInstance().applicationContext,
            DeviceDependence.current.serverConfig.agoraAppId,
            EventDispatcher()
        )
    }

    fun getRtcEngine(): RtcEngine = engine

    fun addListener(listener: RtmClientListener2) {
        // A listener registered twice is kept once, so each event reaches it once.
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun removeListener(listener: RtmClientListener2) {
        listeners.remove(listener)
    }

    /**
     * Only the events overridden here are passed on. Any other engine callback keeps the handler's
     * empty default and reaches no listener.
     */
    private inner class EventDispatcher : IRtcEngineEventHandler() {
        override fun onFirstRemoteVideoDecoded(uid: Int, width: Int, height: Int, elapsed: Int) {
            listeners.forEach { it.onFirstRemoteVideoDecoded(uid, width, height, elapsed) }
        }

        override fun onFirstRemoteVideoFrame(uid: Int, width: Int, height: Int, elapsed: Int) {
            listeners.forEach { it.onFirstRemoteVideoFrame(uid, width, height, elapsed) }
        }

        override fun onLeaveChannel(stats: RtcStats) {
            listeners.forEach { it.onLeaveChannel(stats) }
        }

        override fun onJoinChannelSuccess(channel: String, uid: Int, elapsed: Int) {
            listeners.forEach { it.onJoinChannelSuccess(channel, uid, elapsed) }
        }

        override fun onUserJoined(uid: Int, elapsed: Int) {
            listeners.forEach { it.onUserJoined(uid, elapsed) }
        }

        override fun onUserOffline(uid: Int, reason: Int) {
            listeners.forEach { it.onUserOffline(uid, reason) }
        }

        override fun onLocalVideoStats(stats: LocalVideoStats) {
            listeners.forEach { it.onLocalVideoStats(stats) }
        }

        override fun onRtcStats(stats: RtcStats) {
            listeners.forEach { it.onRtcStats(stats) }
        }

        override fun onNetworkQuality(uid: Int, txQuality: Int, rxQuality: Int) {
            listeners.forEach { it.onNetworkQuality(uid, txQuality, rxQuality) }
        }

        override fun onRemoteVideoStats(stats: RemoteVideoStats) {
            listeners.forEach { it.onRemoteVideoStats(stats) }
        }

        override fun onRemoteAudioStats(stats: RemoteAudioStats) {
            listeners.forEach { it.onRemoteAudioStats(stats) }
        }

        override fun onLastmileQuality(quality: Int) {
            listeners.forEach { it.onLastmileQuality(quality) }
        }

        override fun onLastmileProbeResult(result: LastmileProbeResult) {
            listeners.forEach { it.onLastmileProbeResult(result) }
        }

        override fun onRemoteVideoStateChanged(uid: Int, state: Int, reason: Int, elapsed: Int) {
            listeners.forEach { it.onRemoteVideoStateChanged(uid, state, reason, elapsed) }
        }
    }

    companion object {
        /**
         * A lazy delegate is synchronized by default, so concurrent first calls to getInstance
         * still create a single instance.
         */
        private val created by lazy { RtmClient2() }

        @JvmStatic
        fun getInstance(): RtmClient2 = created
    }
}

/*
 * Polls the shared player once per second and passes the readings to listeners registered under a
 * string token. startTracking posts the single ProgressTask on the main looper with one token.
 * Only one token is reported at a time, and a new call replaces both the previous token and its
 * schedule. stopTracking and clearListeners remove the pending post.
 */
package org.ixnozo.blackboard.android.support.media.helper

import android.os.Handler
import android.os.Looper
import com.ixravel.coremedia.audio.MediaExoPlayerHelper

class MediaProgressHelper {

    private val listeners = mutableMapOf<String, MutableList<ProgressListener>>()

    /**
     * Listeners are grouped per token; adding the same listener twice for one token is ignored.
     */
    fun addListener(token: String, progressListener: ProgressListener) {
        if (listeners.containsKey(token)) {
            listeners[token]?.apply {
                if (!contains(progressListener)) {
                    add(progressListener)
                }
            }
        } else {
            listeners[token] = mutableListOf(progressListener)
        }
    }

    /**
     * A token with no listeners makes this a no-op.
     */
    fun notifyListeners(token: String, playWhenReady: Boolean, playbackState: Int, position: Long, duration: Long) {
        listeners[token]?.also {
            it.forEach { listener ->
                listener.onProgress(playWhenReady, playbackState, position, duration)
            }
        }
    }

    private val handler by lazy {
        Handler(Looper.getMainLooper())
    }

    private val progressTask by lazy {
        ProgressTask()
    }

    fun startTracking(token: String) {
        handler.removeCallbacks(progressTask)
        progressTask.setToken(token)
        handler.post(progressTask)
    }

    fun stopTracking() {
        handler.removeCallbacks(progressTask)
    }

    fun clearListeners() {
        handler.removeCallbacks(progressTask)
        listeners.clear()
    }

    companion object {
    }

    inner class ProgressTask : Runnable {

        private var token = ""

        fun setToken(token: String) {
            this.token = token
        }

        override fun run() {
            val exoPlayerHelper = MediaExoPlayerHelper.get()
            val position = exoPlayerHelper.currentPosition
            val duration = exoPlayerHelper.duration
            notifyListeners(
                token, exoPlayerHelper.playWhenReady, exoPlayerHelper.playbackState,
                position, duration
            )
            // Reports again every second until the end is reached
            handler.apply {
                // Stops once position reaches duration: 59000 of 60000 ms reposts, 60000 of 60000
                // stops, and a duration of 0 yields a single report. Paused playback keeps
                // reporting while position is below duration.
                if (position < duration) {
                    postDelayed(this@ProgressTask, 1000L)
                }
            }
        }
    }

    interface ProgressListener {
        fun onProgress(playWhenReady: Boolean, playbackState: Int, position: Long, duration: Long)
    }
}

/*
 * Wraps a media session's transport controls with stop, seek and play/pause toggling that tolerate
 * nulls. togglePlayback reads the session's current item and playback state, picks an action from
 * the state and notifies the optional listener. isPlaybackAtEnd asks the shared ExoPlayer helper
 * whether a paused item should restart.
 */
package org.ixnozo.blackboard.android.utils

import android.support.v4.media.session.PlaybackStateCompat
import com.ixravel.coremedia.audio.MediaExoPlayerHelper
import com.ixravel.coremedia.audio.MediaModelHelper
import com.ixravel.coremedia.audio.MediaSessionConnection

object MediaPlaybackUtils {

    interface PlaybackListener {
        fun onPause()
        fun onPlay()
    }

    /**
     * 停止播放
     */
    @JvmStatic
    fun stopPlayback(connection: MediaSessionConnection?) {
        // A null connection or null controls make stop and seek silent no-ops.
        val transportControls = connection?.transportControls
        transportControls?.stop()
    }

    /**
     * 跳转到指定位置
     */
    @JvmStatic
    fun seekPlayback(connection: MediaSessionConnection?, position: Long) {
        val transportControls = connection?.transportControls
        transportControls?.seekTo(position)
    }

    /**
     * 切换播放/暂停
     */
    @JvmStatic
    fun togglePlayback(mediaSessionConnection: MediaSessionConnection,
                       mediaId: String, listener: PlaybackListener?) {
        val media = mediaSessionConnection.nowNotNullPlaying.value
        val state = mediaSessionConnection.playbackState.value
        val transportControls = mediaSessionConnection.transportControls
        // With no transport controls nothing happens, and the listener is not notified.
        transportControls?.let {
            when {
                // A null state starts mediaId without calling the listener.
                state == null -> {
                    it.playFromMediaId(mediaId, null)
                }
                state.state == PlaybackStateCompat.STATE_PLAYING -> {
                    it.pause()
                    listener?.onPause()
                }
                state.state == PlaybackStateCompat.STATE_PAUSED -> {
                    // A paused item that has reached its end restarts by its own id, not by
                    // mediaId. If no item is known, nothing plays, yet onPlay still fires.
                    if (isPlaybackAtEnd()) {
                        media?.let { data ->
                            val id = MediaModelHelper.getMediaId(data)
                            it.playFromMediaId(id, null)
                        }
                    } else {
                        it.play()
                    }
                    listener?.onPlay()
                }
                else -> {
                    // 其他状态,比如：PlaybackStateCompat.STATE_NONE
                    it.playFromMediaId(mediaId, null)
                    listener?.onPlay()
                }
            }
        }
    }

    @JvmStatic
    fun isPlaybackAtEnd(): Boolean {
        val player = MediaExoPlayerHelper.get()
        // Both values are truncated to whole seconds. For example, 59,600 ms against 59,900 ms
        // gives 59 == 59, which counts as the end.
        val position = (player.currentPosition / 1000.0f).toInt()
        val duration = (player.duration / 1000.0f).toInt()
        return position == duration
    }
}

/*
 * Wraps one ExoPlayer for replay playback. setSource only records the URL and the autoplay flag;
 * nothing loads until prepare hands them to the player, so setSource must come before prepare.
 * bindView attaches the player to a PlayerView, and the state listener receives every
 * playback-state change together with the autoplay flag and position. After release the player is
 * freed and is not to be used again.
 */
package org.ixnozo.blackboard.android.features.message.live.player

import android.content.Context
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView

/**
 * Plays one replay video. Playback states are ExoPlayer's: 1 idle, 2 buffering, 3 ready, 4 ended.
 */
class BackVideoController(context: Context) {

    private val player: SimpleExoPlayer = SimpleExoPlayer.Builder(context).build()
    private var url: String = ""
    private var playWhenReady = false
    private var stateListener: ((playWhenReady: Boolean, position: Long, playbackState: Int) -> Unit)? = null

    init {
        player.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(state: Int) {
                // Reads playWhenReady and the position from the player at the moment of the
                // change, not from the stored fields.
                stateListener?.invoke(player.playWhenReady, player.currentPosition, state)
            }
        })
    }

    fun setSource(url: String, playWhenReady: Boolean) {
        this.url = url
        this.playWhenReady = playWhenReady
    }

    fun bindView(view: PlayerView) {
        view.player = player
    }

    fun setOnStateChangedListener(listener: (playWhenReady: Boolean, position: Long, playbackState: Int) -> Unit) {
        stateListener = listener
    }

    fun prepare() {
        player.setMediaItem(MediaItem.fromUri(url))
        player.playWhenReady = playWhenReady
        player.prepare()
    }

    fun start() {
        player.play()
    }

    fun pause() {
        player.pause()
    }

    fun resume() {
        player.play()
    }

    fun seekTo(position: Long) {
        player.seekTo(position)
    }

    fun currentPosition(): Long = player.currentPosition

    fun duration(): Long = player.duration

    fun isPlaying(): Boolean = player.isPlaying

    fun release() {
        player.release()
    }
}

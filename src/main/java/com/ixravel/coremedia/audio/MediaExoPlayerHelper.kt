package com.ixravel.coremedia.audio

import android.content.Context
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer

/**
 * Holds the one ExoPlayer the audio session plays on; screens read its position and state and
 * listen to it. Listeners added before the player exists are attached when it is made.
 */
class MediaExoPlayerHelper private constructor() {

    private var player: SimpleExoPlayer? = null
    private val listeners = ArrayList<Player.EventListener>()

    fun getPlayer(context: Context): SimpleExoPlayer =
        player ?: SimpleExoPlayer.Builder(context.applicationContext).build().also { made ->
            player = made
            listeners.forEach { made.addListener(it) }
        }

    fun addListener(listener: Player.EventListener) {
        if (listeners.contains(listener)) return
        listeners.add(listener)
        player?.addListener(listener)
    }

    fun removeListener(listener: Player.EventListener) {
        listeners.remove(listener)
        player?.removeListener(listener)
    }

    val currentPosition: Long
        get() = player?.currentPosition ?: 0L

    /** 0 while the length is not known yet. */
    val duration: Long
        get() = player?.duration?.takeIf { it != C.TIME_UNSET } ?: 0L

    val playWhenReady: Boolean
        get() = player?.playWhenReady ?: false

    val playbackState: Int
        get() = player?.playbackState ?: Player.STATE_IDLE

    companion object {
        private val INSTANCE = MediaExoPlayerHelper()

        @JvmStatic
        fun get() = INSTANCE
    }
}

/*
 * Pairs a playback state code with the MediaModel it concerns.
 */
package org.ixnozo.blackboard.android.features.xp.model

import org.ixnozo.blackboard.android.model.MediaModel
import java.io.Serializable

/**
 * 音频播放状态信号, state 取值为 PLAYING / PAUSE / STOP / OTHER / FINISH
 */
data class WXAudioPlayerStateSignal(
        var state: Int? = null,
        var data: MediaModel? = null) : Serializable {
    /**
     * Codes run 0 to 4 without gaps; state is a nullable Int, so nothing checks it against them.
     */
    companion object {
        const val PAUSE = 1
        const val STOP = 2
        const val FINISH = 4
        const val PLAYING = 0
        const val OTHER = 3
    }
}

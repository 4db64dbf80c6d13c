/*
 * Playback listener for a voice item. On start and on stop it switches the VoiceView's play state,
 * then posts HOMEWORK_NOTIFY on the bus so subscribers can react.
 */
package org.ixnozo.blackboard.android.features.message.homework.delegate

import android.view.View
import com.common.module.rx.RxBusUtils
import org.ixnozo.blackboard.android.features.message.common.widget.voiceview.VoiceView
import org.ixnozo.blackboard.android.support.audio.PlaybackHost

class VoicePlayCallback(private val view: View,
                        private val index: Int, tag: Int?) : PlaybackHost(tag) {
    override fun onStart() {
        (view as VoiceView).togglePlayState(true)
        RxBusUtils.postEvent("HOMEWORK_NOTIFY", "HOMEWORK_NOTIFY")
    }

    override fun onStop() {
        (view as VoiceView).togglePlayState(false)
        RxBusUtils.postEvent("HOMEWORK_NOTIFY", "HOMEWORK_NOTIFY")
    }
}

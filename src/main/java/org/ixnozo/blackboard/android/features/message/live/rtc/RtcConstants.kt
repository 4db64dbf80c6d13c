package org.ixnozo.blackboard.android.features.message.live.rtc

import io.agora.rtc.video.BeautyOptions

object RtcConstants {
    /** Normal contrast with moderate lightening, smoothing and redness. */
    @JvmField
    val BEAUTY_OPTIONS = BeautyOptions(BeautyOptions.LIGHTENING_CONTRAST_NORMAL, 0.7f, 0.5f, 0.1f)
}

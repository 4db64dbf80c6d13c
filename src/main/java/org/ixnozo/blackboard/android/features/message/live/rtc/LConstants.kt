/*
 * Holds the encoder video sizes offered to the RTC engine, ordered by pixel count from 320x240 up
 * to 1280x720, with 960x540 built from its width and height.
 */
package org.ixnozo.blackboard.android.features.message.live.rtc

import io.agora.rtc.video.VideoEncoderConfiguration

object LConstants {
    /** Encoder sizes, smallest first; live screens take the first. */
    @JvmField
    val VIDEO_DIMENSIONS = arrayOf(
        VideoEncoderConfiguration.VD_320x240,
        VideoEncoderConfiguration.VD_480x360,
        VideoEncoderConfiguration.VD_640x360,
        VideoEncoderConfiguration.VD_640x480,
        VideoEncoderConfiguration.VideoDimensions(960, 540),
        VideoEncoderConfiguration.VD_1280x720
    )
}

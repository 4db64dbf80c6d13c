package com.ixravel.coremedia.audio

/**
 * Switches shared by the audio session's users. While the notification status is hidden (audio
 * played inline in a screen), the mini player bar stays hidden too.
 */
class MediaCommand private constructor() {

    @Volatile
    var isNotificationStatusHide = true

    companion object {
        private val INSTANCE = MediaCommand()

        @JvmStatic
        fun get() = INSTANCE
    }
}

package org.ixnozo.blackboard.android.support.video.model

/** Receives the video that was recorded or picked. */
interface VideoChooseListener {
    fun onVideoChosen(result: VideoChooseResult)
}

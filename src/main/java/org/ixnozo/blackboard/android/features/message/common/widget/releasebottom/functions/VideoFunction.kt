/*
 * Adds a video entry to the release bottom bar through a click action. When clicked, it asks
 * VideoSelectListener for a count. A count of zero or less, or no listener at all, ends with
 * onNoVideo. Otherwise it registers a chooser callback with ChooseListenerRegistry that hands any
 * chosen result back to the listener.
 */
package org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.functions

import android.content.Context
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.MainApplication
import org.ixnozo.blackboard.android.support.video.compress.ChooseListenerRegistry
import org.ixnozo.blackboard.android.support.video.model.VideoChooseListener
import org.ixnozo.blackboard.android.support.video.model.VideoChooseResult

class VideoFunction : BottomFunction(
        R.drawable.bottom_video_func_selector,
        MainApplication.getAppInstance().resources.getString(R.string.bottom_video_name),
        R.string.video_20032_7) {

    private var listener: VideoSelectListener? = null

    init {
        clickAction = VideoSelectProviderImpl()
    }

    fun setListener(listener: VideoSelectListener) {
        this.listener = listener
    }


    interface VideoSelectListener {
        fun getVideoCount(): Int
        fun onNoVideo()
        fun onVideoChosen(result: VideoChooseResult)
    }

    inner class VideoSelectProviderImpl : ClickAction {
        override fun onClick4(context: Context) {
            // With no listener the count defaults to 0, and the onNoVideo call does nothing.
            if ((listener?.getVideoCount() ?: 0) <= 0) {
                listener?.onNoVideo()
                return
            }
            // The callback reads listener only when a result arrives, so a listener set later
            // still receives it.
            val videoChooseListener = object : VideoChooseListener {
                override fun onVideoChosen(result: VideoChooseResult) {
                    listener?.onVideoChosen(result)
                }
            }
            ChooseListenerRegistry.registerWithFlags(videoChooseListener, true)
        }

    }
}

/*
 * Keeps pending video-choose listeners in a process-wide map keyed by the launch time in
 * milliseconds, and starts VideoChooseActivity with that key so the screen can later take the
 * listener back. take removes the entry, so a key yields its listener once and null afterwards.
 */
package org.ixnozo.blackboard.android.support.video.compress

import android.app.Activity
import org.ixnozo.blackboard.android.support.video.activity.VideoChooseActivity
import org.ixnozo.blackboard.android.support.video.model.VideoChooseListener

class ChooseListenerRegistry {
    companion object {
        private val listenerMap = HashMap<String, VideoChooseListener>()

        fun take(key: String): VideoChooseListener? {
            return listenerMap.remove(key)
        }

        @JvmStatic
        fun register(listener: VideoChooseListener) {
            // Plain registration sends the video through the edit screen, since onlyChoose is
            // false.
            registerWithFlags(listener, false)
        }

        fun registerWithFlags(listener: VideoChooseListener, onlyChoose: Boolean, allowSelect: Boolean = true) {
            val timeKey = System.currentTimeMillis().toString()
            listenerMap[timeKey] = listener
            VideoChooseActivity.launch(timeKey, onlyChoose, allowSelect)
        }

        fun registerFromActivity(activity: Activity, listener: VideoChooseListener, onlyChoose: Boolean, allowSelect: Boolean, maxVideoSeconds: Int) {
            val timeKey = System.currentTimeMillis().toString()
            listenerMap[timeKey] = listener
            VideoChooseActivity.launchFromActivity(activity, timeKey, onlyChoose, allowSelect, maxVideoSeconds)
        }
    }
}

/*
 * Dialog button that stops the class recording before quitting: it finds the record button in the
 * activity and gives stopRecording a callback that runs the quit handler on the same dialog.
 */
package org.ixnozo.blackboard.android.features.message.live.activity

import com.common.module.view.dialog.CommonDialog
import com.common.module.view.dialog.DialogClickListener
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.live.widget.LiveClassRecordBtn

class StopRecordingThenQuit(
    private val activity: LiveActivity,
    private val quitLive: QuitLiveHandler
) : DialogClickListener {
    override fun onClick(dialog: CommonDialog) {
        activity.findViewById<LiveClassRecordBtn>(R.id.liveRecordBtn)
            .stopRecording { quitLive(dialog) }
    }
}

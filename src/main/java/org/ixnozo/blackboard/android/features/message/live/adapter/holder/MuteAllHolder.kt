/*
 * Shows the mute-all and raise-hand-all buttons only when muteAll and isMaster are both true, and
 * wires each button to its own callback. Otherwise both buttons are hidden.
 */
package org.ixnozo.blackboard.android.features.message.live.adapter.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.view.ViewClickHelper

class MuteAllHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun updateMuteAll(muteAll: Boolean, muteAllAudiosListener: (() -> Unit)?, muteAllRaiseHandListener: (() -> Unit)?, isMaster: Boolean) {
        if(muteAll && isMaster){
            itemView.findViewById<TextView>(R.id.liveClassAudienceMutedAll).let {
                it.visibility = View.VISIBLE
                // The listener is installed again on each qualifying call, so the callbacks from
                // the latest call are the ones invoked. A null callback turns the click into a
                // no-op.
                ViewClickHelper.clickWithDelay(itemView.findViewById<TextView>(R.id.liveClassAudienceMutedAll)) {
                    muteAllAudiosListener?.invoke()
                }
            }
            itemView.findViewById<TextView>(R.id.liveClassAudienceRaiseHandAll).let {
                it.visibility = View.VISIBLE
                ViewClickHelper.clickWithDelay(itemView.findViewById<TextView>(R.id.liveClassAudienceRaiseHandAll)) {
                    muteAllRaiseHandListener?.invoke()
                }
            }
        } else {
            itemView.findViewById<TextView>(R.id.liveClassAudienceMutedAll).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.liveClassAudienceRaiseHandAll).visibility = View.GONE
        }
    }

}

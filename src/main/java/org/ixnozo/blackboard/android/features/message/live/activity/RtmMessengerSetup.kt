/*
 * Wires an RTM messenger into the live activity: it becomes the remote-login listener, a
 * room-close event opens the live-end dialog, and connection-state changes drive remote-login
 * handling and audience refresh.
 */
package org.ixnozo.blackboard.android.features.message.live.activity

import com.ixravel.commons.Logger2
import org.ixnozo.blackboard.android.features.message.live.RtmLiveMessenger

internal class RtmMessengerSetup(private val activity: LiveActivity) : ((RtmLiveMessenger) -> Unit) {
    override fun invoke(rtmMessenger: RtmLiveMessenger) {
        activity.remoteLoginListener = rtmMessenger
        rtmMessenger.addCloseRoomListener {
            activity.showLiveEndDialog()
        }
        rtmMessenger.addMemberCountListener { state, reason ->
            // 连接中断，原因为异地登录
            if (state == 5 && reason == 8) {
                activity.onRemoteLogin()
            }
            // 从重连状态恢复连接后，重新请求用户状态
            if (activity.clientRole == 4
                && state == 3
            ) {
                Logger2.logInfo("rtm 重连，请求用户状态")
                activity.childFragment?.let {
                    it.setAudienceEnabled()
                    it.refreshAudience()
                }
            }
            // Stored last so the check above sees the previous state: a change from 4 to 3
            // refreshes the audience, a repeated 3 does not.
            activity.clientRole = state
        }
    }
}

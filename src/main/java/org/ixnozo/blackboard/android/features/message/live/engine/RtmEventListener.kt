package org.ixnozo.blackboard.android.features.message.live.engine

import org.ixnozo.blackboard.android.features.message.live.rtc.RtmClientListener2

/**
 * An RTC event listener for screens other than the live activity; RtmEventAdapter overrides only
 * the events it needs.
 */
interface RtmEventListener : RtmClientListener2 {
    open class RtmEventAdapter : RtmEventListener
}

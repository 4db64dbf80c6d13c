package org.ixnozo.blackboard.android.features.message.live.rtc.helper

/**
 * Handed out by RtcBaseActivity.onBackground; callers use nothing of it yet.
 */
class RtcHelper

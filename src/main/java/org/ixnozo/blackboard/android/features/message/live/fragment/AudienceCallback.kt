package org.ixnozo.blackboard.android.features.message.live.fragment

/**
 * Audience updates that the live screen passes down to the audience page. A page that does not
 * handle one ignores it.
 */
interface AudienceCallback {

    fun setAudienceEnabled(enabled: Boolean = true) {}

    fun refreshAudience() {}

    fun updateAudienceSpeaker(arrangeSpeak: Boolean, uid: String) {}

    fun updateAudienceMember(uid: String, isBroadcast: Boolean) {}
}

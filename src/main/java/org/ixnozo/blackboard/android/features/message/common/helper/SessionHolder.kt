package org.ixnozo.blackboard.android.features.message.common.helper

/**
 * Told by the time picker when the user saved an accepted time (true), so the holder can tell a
 * save from a cancel when the sheet closes.
 */
interface SessionHolder {
    fun setConfirmed(confirmed: Boolean)
}

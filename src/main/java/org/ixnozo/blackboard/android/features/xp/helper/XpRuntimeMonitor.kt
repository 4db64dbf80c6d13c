package org.ixnozo.blackboard.android.features.xp.helper

/**
 * Keeps the XP pages' location client alive while any XP stack is open: made when the first
 * stack starts, stopped and released when the last one closes.
 */
object XpRuntimeMonitor {

    @JvmStatic
    fun onStackStarted() {
        XpLocationHolder.prepareClient()
    }

    @JvmStatic
    fun onAllStacksClosed() {
        XpLocationHolder.setEnabled(false)
        XpLocationHolder.destroy()
    }
}

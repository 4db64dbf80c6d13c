package org.ixnozo.blackboard.android.features.xp.helper.startup

import org.ixnozo.blackboard.android.features.xp.helper.XpForegroundHandler

/**
 * Started once with the app: watches the clipboard for xp:// links whenever the app comes to the
 * foreground.
 */
object XpHelperBootstrap {

    @JvmStatic
    fun start() {
        XpForegroundHandler.register()
    }
}

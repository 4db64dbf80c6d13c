package com.common.module.secureprefs.startup.task

/**
 * Start-up work that runs once the first screen is up.
 */
interface StartupTask {

    fun run()
}

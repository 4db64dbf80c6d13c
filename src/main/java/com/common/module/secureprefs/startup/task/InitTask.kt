package com.common.module.secureprefs.startup.task

/**
 * One step of the app's start-up, run by StartupManager.
 */
interface InitTask {

    fun run()
}

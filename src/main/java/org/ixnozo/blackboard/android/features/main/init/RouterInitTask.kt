/*
 * Runs from the main process's startup through a delayed config. It loads the current user with
 * Myself.get(), then initializes ARouter, turning on logging, debug mode and stack traces
 * beforehand when debug flags are set.
 */
package org.ixnozo.blackboard.android.features.main.init

import android.app.Application
import com.alibaba.android.arouter.launcher.ARouter
import com.common.module.DebugFlags
import com.common.module.secureprefs.startup.task.InitTask
import com.ixravel.logic.entity.Myself

class RouterInitTask(private val application: Application): InitTask {

    override fun run() {
        initUserInfo()

        initRouter()
    }

    private fun initRouter() {
        if (DebugFlags.isDebugEnabled()) {
            ARouter.openLog()
            ARouter.openDebug()
            ARouter.printStackTrace()
        }
        ARouter.init(application)
    }

    private fun initUserInfo() {
        Myself.get()
    }
}

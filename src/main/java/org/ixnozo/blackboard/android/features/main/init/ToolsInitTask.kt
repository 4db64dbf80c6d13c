/*
 * Initializes Weex, face utilities and the region manager with the application, in that order; it
 * is queued from main-process startup with a non-delayed config.
 */
package org.ixnozo.blackboard.android.features.main.init

import android.app.Application
import com.common.module.region.RegionManager
import com.common.module.secureprefs.startup.task.InitTask
import org.ixnozo.blackboard.android.features.xp.weex.WeexBootstrap
import org.ixnozo.blackboard.android.utils.FaceUtils

class ToolsInitTask(private val application: Application): InitTask {

    override fun run() {
        WeexBootstrap.initialize(application)

        FaceUtils.init4(application);

        RegionManager.getInstance().init(application);
    }
}

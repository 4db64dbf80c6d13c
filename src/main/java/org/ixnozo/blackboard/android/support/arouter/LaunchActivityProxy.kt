/*
 * Routes app startup between two screens: prepareLaunch opens the loading screen, and launch
 * brings up the main screen and finishes the calling activity so it does not stay beneath it. init
 * does nothing.
 */
package org.ixnozo.blackboard.android.support.arouter

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.common.module.facade.service.ILaunchActivity
import org.ixnozo.blackboard.android.features.main.activity.LoadingActivity
import org.ixnozo.blackboard.android.features.main.activity.MainActivity

class LaunchActivityProxy : ILaunchActivity {
    override fun launch(activity: Activity) {
        val intent = Intent(activity, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        activity.startActivity(intent)
        activity.finish()
    }

    override fun prepareLaunch(activity: Activity) {
        val intent = Intent(activity, LoadingActivity::class.java)
        // NEW_TASK together with CLEAR_TASK empties the existing task, so the loading screen
        // becomes its only activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        activity.startActivity(intent)
    }

    override fun init(context: Context?) {}
}

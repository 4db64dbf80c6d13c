package com.common.module.facade.service

import android.app.Activity
import com.alibaba.android.arouter.facade.template.IProvider

/**
 * Router service that opens the app's entry screens: [launch] the main screen (closing the
 * caller), [prepareLaunch] the loading screen in a new task.
 */
interface ILaunchActivity : IProvider {

    fun launch(activity: Activity)

    fun prepareLaunch(activity: Activity)
}

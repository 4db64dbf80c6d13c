/*
 * Base for a chain of activity lifecycle handlers. Each holds the activity and an optional next
 * delegate, and subclasses implement all six callbacks; the subclasses here call the next delegate
 * before their own work.
 */
package com.common.module.facade.base.ui.delegate.base

import android.os.Bundle
import com.common.module.facade.base.ui.BaseActivity

/**
 * 类说明： Activity代理类
 */
abstract class ActivityDelegate(protected val activity: BaseActivity, protected val delegate: ActivityDelegate?) {

    abstract fun onCreate(savedInstanceState: Bundle?)
    abstract fun onDestroy()
    abstract fun onResume()
    abstract fun onPause()
    abstract fun onStart()
    abstract fun onStop()
}

/*
 * Forwards each of the six lifecycle callbacks to the wrapped delegate, then logs it through
 * Logger2 under the activity's simple class name. The inner delegates' work is therefore finished
 * before the log line is written.
 */
package com.common.module.facade.base.ui.delegate

import android.os.Bundle
import com.common.module.BaseApplication
import com.common.module.facade.base.ui.BaseActivity
import com.common.module.facade.base.ui.delegate.base.ActivityDelegate
import com.ixravel.commons.Logger2

/**
 * 类说明：处理记录Activity的log的代理类
 */
class ActivityLogDelegate(activity: BaseActivity, delegate: ActivityDelegate?) : ActivityDelegate(activity, delegate) {

    /**
     * Computed once at construction. simpleName drops the package, so an activity class
     * MainActivity is logged as "MainActivity".
     */
    private val activityName: String = activity.javaClass.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        delegate?.onCreate(savedInstanceState)
        // Records whether the activity started fresh (null bundle gives "true") or was restored
        // ("false"), followed by BaseApplication.initState as the liveFlag.
        Logger2.logInfo(activityName + " onCreate [savedInstanceState==null? : " + (savedInstanceState == null) + "][liveFlag: " + BaseApplication.initState + "]")
    }

    override fun onResume() {
        delegate?.onResume()
        Logger2.logInfo("$activityName onResume")
    }

    override fun onPause() {
        delegate?.onPause()
        Logger2.logInfo("$activityName onPause")
    }

    override fun onDestroy() {
        delegate?.onDestroy()
        Logger2.logInfo("$activityName onDestroy")
    }

    override fun onStart() {
        delegate?.onStart()
        Logger2.logInfo("$activityName onStart")
    }

    override fun onStop() {
        delegate?.onStop()
        Logger2.logInfo("$activityName onStop")
    }
}

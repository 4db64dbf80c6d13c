/*
 * Bridges route navigation events to xp sessions for one activity. The init block registers it on
 * the lifecycle, ON_CREATE then adds it as a StatisticDelegate listener, and ON_DESTROY runs any
 * open session and removes it, so it receives navigate calls from the delegate between those two
 * events.
 */
package org.ixnozo.blackboard.android.features.xp.helper

import com.common.module.facade.base.ui.BaseActivity
import com.ixravel.core.lifecircle.LifeCycleOwner
import com.ixravel.core.lifecircle.Lifecycle
import com.ixravel.core.lifecircle.LifecycleObserver
import com.ixravel.core.observable.Action
import com.ixravel.logic.statistics.StatisticDelegate
import com.ixravel.logic.statistics.link.xp.LinkRegistry
import com.ixravel.logic.statistics.link.xp.RouteNavigator
import java.lang.ref.WeakReference

class XpHookObserver(activity: BaseActivity, lifeCycleOwner: LifeCycleOwner) : LifecycleObserver, RouteNavigator {

    /**
     * Held weakly so the listener registered on the StatisticDelegate singleton does not keep the
     * activity alive; once the activity is collected, navigate does nothing.
     */
    private val activityRef: WeakReference<BaseActivity> = WeakReference(activity)
    private var xpSession: Action? = null

    init {
        lifeCycleOwner.lifeCycle.addObserver(this)
    }

    override fun navigate(routeName: String?, code: Int) {
        if (routeName != null) {
            val activity = activityRef.get() ?: return
            if (LinkRegistry.links.containsKey(routeName)) {
                LinkRegistry.links[routeName]?.let {
                    // The previous session's Action is run before a new one replaces it, so only
                    // the latest resolved session is held.
                    xpSession?.run()
                    val xpUri = it.toUrl()
                    xpSession = XpButtonResolver.resolve(activity, xpUri)
                }
            }
        }
    }

    override fun observe(owner: LifeCycleOwner?, event: Lifecycle.LifecycleState) {
        if (event == Lifecycle.LifecycleState.ON_CREATE) {
            StatisticDelegate.getInstance().addListener(this)
        }
        if (event == Lifecycle.LifecycleState.ON_DESTROY) {
            xpSession?.run()
            StatisticDelegate.getInstance().removeListener(this)
        }
    }

}

/*
 * Turns Flutter requests into native actions: starting NewClassAddActivity, starting
 * ClassJoinActivity1 for a result, opening a URL built from the buttonId argument (nothing happens
 * when it is missing), and posting a refresh event with the call on the bus.
 */
package org.ixnozo.blackboard.android.support.flutter.module

import android.app.Activity
import android.content.Context
import com.common.module.rx.RxBusUtils
import com.ixravel.logic.statistics.link.xp.LinkRegistry
import io.flutter.plugin.common.MethodCall
import org.ixnozo.blackboard.android.features.classroom.activity.ClassJoinActivity1
import org.ixnozo.blackboard.android.features.classroom.activity.NewClassAddActivity
import org.ixnozo.blackboard.android.support.flutter.listener.FlutterPageLifecycle
import org.ixnozo.blackboard.android.utils.ContentUtils

open class FlutterNavigationModuleImpl(private val context: Context) : FlutterPageLifecycle {

    override fun onPageShow() = NewClassAddActivity.start(context)

    override fun attachEngine(context: Context, call: MethodCall) {
        call.argument<String>("buttonId")?.let {
            ContentUtils.openUrl(context,LinkRegistry.create(it).toUrl() )
        }
    }

    override fun registerChannel(call: MethodCall) = RxBusUtils.postEvent("REFRESH_AFTER_EVALUATE", call)

    /**
     * The stored context must be an Activity or the cast throws; the result comes back to that
     * Activity with request code 1000.
     */
    override fun detach() = ClassJoinActivity1.startForResult(context as Activity, 1000)

}

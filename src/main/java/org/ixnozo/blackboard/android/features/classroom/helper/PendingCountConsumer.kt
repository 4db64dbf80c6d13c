/*
 * Takes a pending-request count and posts it on the RxBus as a MainFragment.TabBadge under a fixed
 * string key.
 */
package org.ixnozo.blackboard.android.features.classroom.helper

import com.common.module.rx.RxBusUtils
import io.reactivex.functions.Consumer
import org.ixnozo.blackboard.android.features.main.fragment.MainFragment

object PendingCountConsumer : Consumer<Int> {

    override fun accept(count: Int) = publishCount(count)

    //将计数发布到总线
    private fun publishCount(pendingCount: Int) {
        // Receivers must listen on exactly this key to get the badge.
        RxBusUtils.postEvent("PUBLISH_FRAGEMNT_TO_UPDATE_DOTS", MainFragment.TabBadge.of(1, pendingCount))
    }

}

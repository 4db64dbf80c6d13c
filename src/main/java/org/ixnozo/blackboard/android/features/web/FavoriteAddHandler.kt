/*
 * Answers the page's favorite-add bridge call by posting ONE_WEEKLY_COLLECTED with empty data; it
 * ignores the payload and never answers the callback.
 */
package org.ixnozo.blackboard.android.features.web

import com.common.module.rx.RxBusUtils
import com.github.lzyzsd.jsbridge.BridgeHandler
import com.github.lzyzsd.jsbridge.CallBackFunction

/**
 * Collect notify
 */
internal object FavoriteAddHandler : BridgeHandler {
    override fun handler(s: String?, callBackFunction: CallBackFunction?) {
        RxBusUtils.postEvent("ONE_WEEKLY_COLLECTED", "")
    }
}

/*
 * Answers the favorite-cancel bridge call by reading pid from the page's JSON and posting it on
 * the bus as ONE_WEEKLY_CANCEL_COLLECT; the callback is never answered.
 */
package org.ixnozo.blackboard.android.features.web

import com.common.module.rx.RxBusUtils
import com.github.lzyzsd.jsbridge.BridgeHandler
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.ixravel.commons.Logger2
import com.ixravel.commons.SafeJson
import org.json.JSONObject

/**
 * Cancel collect notify
 */
internal object FavoriteCancelAddHandler : BridgeHandler {
    override fun handler(s: String?, callBackFunction: CallBackFunction?) {
        try {
            val json = JSONObject(s)
            // A missing pid posts an empty string. Unparsable data is only logged, so no event is
            // posted.
            val pid = SafeJson.optString(json, "pid", "")
            RxBusUtils.postEvent("ONE_WEEKLY_CANCEL_COLLECT", pid)
        } catch (e: Throwable) {
            Logger2.logStackTrace(e)
        }
    }
}

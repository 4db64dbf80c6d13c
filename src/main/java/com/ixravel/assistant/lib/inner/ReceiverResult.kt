/*
 * Carries a handler's answer back to the broadcast sender: it sets the result code and data,
 * copies any map into result extras as strings, and then finishes the pending broadcast.
 */
package com.ixravel.assistant.lib.inner

import android.content.BroadcastReceiver
import android.os.Bundle

class ReceiverResult(private val result: BroadcastReceiver.PendingResult) : ResultCallback2 {
    override fun onResult(resultCode: Int, msg: String, map: Map<String, String>?) {
        result.resultCode = resultCode
        result.resultData = msg
        if (map != null) {
            val set: Set<Map.Entry<String, String>> = map.entries
            val b = Bundle()
            for (item in set) {
                b.putString(item.key, item.value)
            }
            result.setResultExtras(b)
        }
        // finish comes last because it delivers the fields set above to the sender.
        result.finish()
    }

}

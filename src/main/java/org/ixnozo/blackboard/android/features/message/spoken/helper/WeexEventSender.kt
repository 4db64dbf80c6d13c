/*
 * Wraps data in JSON strings and sends them through a Weex JSCallback that stays alive for further
 * calls, either as a module event or as a plain result.
 */
package org.ixnozo.blackboard.android.features.message.spoken.helper

import com.taobao.weex.bridge.JSCallback
import org.json.JSONObject

open class WeexEventSender(private val platform: String) {

    /**
     * Writes platform into the caller's own data object, then nests it as params.data beside code
     * 200. With a null callback nothing is sent, but data is still changed.
     */
    fun sendEvent(event: String, data: JSONObject, callback: JSCallback?) {
        val json = JSONObject().apply {
            put("module", "XHBAudioListenerModule")
            put("event", event)
        }

        val params = JSONObject().apply {
            put("code", 200)
        }
        data.put("platform", platform)
        params.put("data", data)
        json.put("params", params)
        callback?.invokeAndKeepAlive(json.toString())
    }

    fun sendResult(data: JSONObject, callback: JSCallback?) {
        val json = JSONObject().apply {
            put("code", 200)
            put("data", data)
        }
        callback?.invokeAndKeepAlive(json.toString())
    }
}

/*
 * Turns speech recognition callbacks into messages for Weex JavaScript. Final results and errors
 * of type 9 answer the stored JS callback with a JSON string that carries a code. Volume changes
 * and all other errors go out as "speakTranslate" events fired on the component. Volume events are
 * throttled by a timestamp kept in the listener. Either target may be null, in which case that
 * output is silently dropped.
 */
package org.ixnozo.blackboard.android.features.xp.weex.module

import android.view.View
import com.taobao.weex.bridge.JSCallback
import com.taobao.weex.ui.component.WXComponent
import org.json.JSONObject
import org.ixnozo.blackboard.android.support.asr.AsrManager
import org.ixnozo.blackboard.android.support.asr.RecogResult
import org.ixnozo.blackboard.android.support.asr.listener.SpeechRecognitionListenerBase
import java.util.HashMap

class SpeechEventListener(
    private val jsCallback: JSCallback?,
    private val component: WXComponent<View>?
) : SpeechRecognitionListenerBase() {
    /**
     * Starts at construction time, so a volume change in the first 160 ms after creation is not
     * sent.
     */
    private var lastVolumeTime = System.currentTimeMillis()
    /**
     * The minimum gap between volume events. With a value of 160, changes at 0, 100 and 170 ms
     * after the last sent one send only the one at 170.
     */
    private val volumeIntervalMs = 160

    override fun onResults(results: Array<String>, recogResult: RecogResult) {
        super.onResults(results, recogResult)
        val jsonObject = JSONObject()
        jsonObject.put("type", "finish")
        // Only the first candidate string is reported, so results must hold at least one element.
        jsonObject.put("value", results[0])
        val wrapper = JSONObject()
        // The code is a string, "200", not a number; the error path uses the string "-1".
        wrapper.put("code", "200")
        wrapper.put("data", jsonObject)
        val jsonString = wrapper.toString()
        jsCallback?.invoke(jsonString)
    }

    override fun onVolumeChanged(db: Int, sample: Int) {
        super.onVolumeChanged(db, sample)
        synchronized(lastVolumeTime) {
            val curTime = System.currentTimeMillis()
            if (curTime - lastVolumeTime > volumeIntervalMs) {
                lastVolumeTime = curTime
                val map = HashMap<String, Any>()
                map["type"] = "volume"
                map["value"] = db
                sendEvent(map)
            }
        }
    }

    override fun onRecognitionError(
        type: Int,
        error: Int,
        descMessage: String,
        recogResult: RecogResult?
    ) {
        super.onRecognitionError(type, error, descMessage, recogResult)
        val errMessage = AsrManager.getErrorMessage(type, error)

        // Errors of type 9 go back through the callback as code -1, while every other type is
        // reported as an error event and leaves the callback unanswered.
        if (type == 9) {
            val jsonObject = JSONObject()
            jsonObject.put("code", "-1")
            jsonObject.put("msg", errMessage)
            val jsonString = jsonObject.toString()
            jsCallback?.invoke(jsonString)
        } else {
            val map = HashMap<String, Any>()
            map["type"] = "error"
            map["value"] = errMessage
            sendEvent(map)
        }
    }

    /**
     * Wraps the payload under "params" with the event name "speakTranslate" and fires it as the
     * "XHBSpeechModule" event on the component.
     */
    private fun sendEvent(map: HashMap<String, Any>) {
        val eventMap = HashMap<String, Any>()
        eventMap["params"] = map
        eventMap["event"] = "speakTranslate"
        component?.fireEvent("XHBSpeechModule", eventMap)
    }
}

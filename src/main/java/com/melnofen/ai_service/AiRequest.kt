/*
 * Assembles a speech request and starts it over a WebSocket. RequestBuilder gathers named
 * parameters into a map and derives a mime type and compress code from a file path. build then
 * adds endpoint, session and fixed parameters before creating AiRequest from the builder's fields.
 * send checks the mime type and signUrl, reports failures to the optional callback, and otherwise
 * passes itself to WsManager to connect.
 */
package com.melnofen.ai_service

import android.util.Log
import android.util.Pair
import androidx.collection.ArrayMap
import com.melnofen.ai_service.reconnect.AudioParams
import com.melnofen.ai_service.reconnect.DefaultAudioParams
import com.melnofen.ai_service.util.FileUtil
import com.melnofen.ai_service.WsManager
import java.util.Locale
import java.util.UUID

class AiRequest(builder: RequestBuilder) {
    /**
     * Each entry stores its own key alongside the value; this is the builder's map itself, not a
     * copy.
     */
    val params: ArrayMap<String, Pair<String, Any?>> = builder.params
    private val endpointUrl = builder.getEndpointUrl()
    val signUrl = builder.signUrl
    val isDebug = builder.isDebug()
    val callback = builder.getCallback()
    val audioParams = builder.audioParams

    /**
     * Requires a mimeType parameter, set by setFilePath or setMimeType; without one the lookup
     * throws. Failures go unreported when no callback was set.
     */
    fun send() {
        val mimeType = params["mimeType"]!!.second as String
        if (!isAudioMimeType(mimeType)) {
            callback?.onFailure("invalid mime type , current mimeType is $mimeType", ErrorCode.INVALID_MIME_TYPE)
            return
        }
        if (signUrl.isEmpty()) {
            callback?.onFailure("签名鉴权失败", ErrorCode.SIGN_FAILED)
            return
        }
        WsManager.instance.configure(this).connect()
    }

    /**
     * 判断是否是音频文件
     */
    private fun isAudioMimeType(mimeType: String): Boolean {
        return "audio" == mimeType.split("/")[0]
    }

    class RequestBuilder(env: Int, val signUrl: String) {
        private val endpoint: EndpointConfig = EndpointFactory().createEndpoint(env)
        fun getEndpointUrl(): String = endpoint.url
        private var iCallback: AsrCallback? = null
        fun getCallback(): AsrCallback? = iCallback
        /**
         * Call setDebug before setFilePath, since resolveMimeType reads this flag at that moment.
         */
        private var isDebug = false
        fun isDebug(): Boolean = isDebug
        val params = ArrayMap<String, Pair<String, Any?>>()
        val audioParams: AudioParams = DefaultAudioParams()


        fun setAssessRef(text: String) = apply { putParam("assess_ref", text) }

        fun setFilePath(path: String) = apply {
            putParam("filepath", path)
            val mimeType = resolveMimeType(path)
            val compress = audioFormatCode(mimeType)
            this.setMimeType(mimeType).setCompress(compress)
        }

        fun setMimeType(mimeType: String) = apply { putParam("mimeType", mimeType) }

        fun setCompress(compress: String) = apply { putParam("compress", compress) }


        fun setCallback(iCallBack: AsrCallback) = apply { this.iCallback = iCallBack }

        /**
         * A repeated key replaces the earlier value.
         */
        fun putParam(key: String, value: Any) = apply { params[key] = Pair(key, value) }


        private fun resolveMimeType(file: String): String {
            var finalMimeType = FileUtil.getMimeType(file) ?: "*/*"
            if (isDebug) {
                Log.i("mimeType", "real mimeType is  $finalMimeType")
            }
            // 处理音频的格式
            if (finalMimeType.split("/")[0] == "audio") {
                val formatStr = finalMimeType.split("/")[1].lowercase(Locale.getDefault())
                finalMimeType = when {
                    formatStr.contains("wav") -> "audio/wav"
                    formatStr.contains("ogg") -> "audio/ogg"
                    formatStr.contains("aac") -> "audio/aac"
                    else -> "audio/mp3"
                }
            }
            if (finalMimeType.split("/")[0] == "application") {
                if (finalMimeType.split("/")[1].lowercase(Locale.getDefault()).contains("ogg")) {
                    finalMimeType = "audio/ogg"
                }
            }
            if (isDebug) {
                Log.i("mimeType", "format mimeType is  $finalMimeType")
            }
            return finalMimeType
        }

        private fun audioFormatCode(mimeType: String): String {
            // Only "audio/wav" maps to "1"; every other value, including non-audio types, maps to
            // "2".
            return if ("audio/wav" == mimeType) "1" else "2"
        }

        fun setDebug(isDebug: Boolean) = apply { this.isDebug = isDebug }

        fun build(): AiRequest {
            // These puts run last, so they replace any values set earlier under the same keys;
            // each build call draws a new random session id.
            putParam("pid", endpoint.code)
            putParam("sid", generateSessionId())
            putParam("isRepeat", 0)
            putParam("vad_max_sec", "300")
            putParam("auto_cut", "0")
            putParam("vad_pause_sec", "10")
            return AiRequest(this)
        }

        private fun generateSessionId() = UUID.randomUUID().toString()

        companion object
    }

    private class EndpointFactory {
        /**
         * Only env 2 and 4 pick real endpoints; any other value yields an empty url and code, so
         * pid is empty.
         */
        fun createEndpoint(env: Int) = when (env) {
            2 -> ChineseEndpoint()
            4 -> EnglishEndpoint()
            else -> EmptyEndpoint()
        }
    }

    interface EndpointConfig {
        val url: String
        val code: String
    }

    private class ChineseEndpoint : EndpointConfig {
        override val code = "82"
        override val url = "wss://openai.100tal.com/aievl/zh"
    }

    private class EnglishEndpoint : EndpointConfig {
        override val code = "81"
        override val url = "wss://openai.100tal.com/aievl/en"
    }

    private class EmptyEndpoint : EndpointConfig {
        override val code = ""
        override val url = ""
    }
}

/*
 * Connects a Weex page to the Chivox speech-evaluation engine. enqueue hands a producer and a
 * consumer to a thread pool. The consumer cleans the text and starts an AIRecorder, whose listener
 * opens an engine session, feeds it audio and stops it. The native engineCallback sorts each JSON
 * message the engine sends into a result or an error event. The engine token id ties these steps
 * together: audioUrls and resultIds are keyed by it, and the static callback set by the latest
 * enqueue receives every event.
 */
package org.ixnozo.blackboard.android.features.message.spoken.helper.chivox.recognition

import com.chivox.AIEngine
import com.taobao.weex.bridge.JSCallback
import com.ixravel.commons.Logger2
import com.ixravel.logic.model.Homework.UploadAIResultType
import com.ixravel.teacherhelp.PinyinToneConverter
import org.json.JSONObject
import org.ixnozo.blackboard.android.features.MainApplication
import org.ixnozo.blackboard.android.features.message.spoken.helper.WeexEventSender
import org.ixnozo.blackboard.android.features.message.spoken.helper.chivox.ChivoxCallbacks
import org.ixnozo.blackboard.android.features.message.spoken.helper.chivox.ChivoxParamsBuilder
import org.ixnozo.blackboard.android.features.message.spoken.helper.chivox.EvalRequester
import org.ixnozo.blackboard.android.features.message.spoken.helper.chivox.playback.EngineManager
import org.ixnozo.blackboard.android.features.message.spoken.helper.chivox.playback.PlaybackController
import java.util.concurrent.BlockingQueue
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

class ChivoxHelper : WeexEventSender("chivox") {

    /**
     * resultTime and startTime are used only by the wait-time log lines.
     */
    private var resultTime: Long = 0
    private var startTime: Long = 0

    /**
     * With no core threads and an unbounded work queue, this pool runs a single worker, so
     * producers and consumers execute one at a time in the order they were submitted.
     */
    private val executor = ThreadPoolExecutor(0, Runtime.getRuntime().availableProcessors(), 30, TimeUnit.SECONDS, LinkedBlockingQueue())

    private var session: AIRecorder? = null
    /**
     * At most 8 evaluation tasks can wait at once, and a producer blocks while the queue is full.
     */
    private var taskQueue = TaskQueue(8)
    /**
     * Both maps are filled by onStart so engineCallback, which only receives a token id, can
     * recover the audio url and result id; queryAudioFile removes audioUrls entries.
     */
    private var audioUrls = ConcurrentHashMap<String, String>()
    private var resultIds = ConcurrentHashMap<String, String>()

    /**
     * Runs for every engine message and always returns 0; only JSON messages are handled.
     */
    private val engineCallback = AIEngine.aiengine_callback { id, type, data, dataLen ->
        Logger2.logInfo("AIEngineRecord-- 0000 ")
        if (type == AIEngine.AIENGINE_MESSAGE_TYPE_JSON) {
            val uuid = String(id)
            Logger2.logInfo("AIEngineRecord-- call back token id: $uuid")
            // Trimming characters up to a space also drops control characters such as a trailing
            // NUL.
            val result = String(data, 0, dataLen).trim { it <= ' ' }
            Logger2.logInfo("AIEngineRecord-- 111111 result:$result")
            try {
                val jo = JSONObject(result)
                // A vad_status of 2 stops the recording through sendError; other vad_status values
                // are dropped. Neither sends an event.
                if (jo.has("vad_status")) {
                    if (jo.optInt("vad_status") == 2) {
                        sendError(result, uuid)
                    }
                } else if (jo.has("volume")) {
                    // volume updates are ignored
                } else if (jo.has("result")) {
                    val subJo = jo.getJSONObject("result")
                    // A result object counts as success only when it contains an overall field; a
                    // result without it is reported as an error.
                    if (subJo.has("overall")) {
                        sendSuccess(result, uuid)
                    } else {
                        sendError(result, uuid)
                    }
                } else {
                    sendError(result, uuid)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                sendError(result, uuid)
            }
        }
        0
    }

    private val recordListener = object : ChivoxCallbacks.RecognitionListener {
        // Holds the token of the latest session so onStop can report it; each onStart overwrites
        // it.
        private var tokenId = ""

        override fun onStart(resultId: String, refText: String, url: String, enabled: Boolean, updateType: UploadAIResultType) {
            // The engine writes the token id into this buffer as zero-terminated text, which
            // bytesToString cuts at the first zero byte.
            val id = ByteArray(64)
            // Request parameters come from the companion's ChivoxParamsBuilder; updateType is not
            // passed on.
            val param = engine.buildRequest(url, refText, enabled)
            startTime = System.currentTimeMillis()

            Logger2.logInfo("AIEngineRecord-- start: " + AIEngine.aiengine_start(EngineManager.getInstance().handle, param, id, engineCallback, MainApplication.getContext()))
            Logger2.logInfo("AIEngineRecord-- param: $param")

            Logger2.logInfo("id: $id")
            tokenId = bytesToString(id)
            Logger2.logInfo("AIEngineRecord-- token id:$tokenId")

            audioUrls[tokenId] = url
            resultIds[tokenId] = resultId

            val `object` = JSONObject()
            `object`.put("id", tokenId)
            `object`.put("resultId", resultId)
            // Events go to the static callback, so they reach whichever JSCallback the last
            // enqueue supplied.
            sendEvent("startAIImmediate", `object`, ChivoxHelper.callback)
        }

        override fun onBuffer(buffer: ByteArray, size: Int) {
            AIEngine.aiengine_feed(EngineManager.getInstance().handle, buffer, size)
        }

        override fun onStop() {
            AIEngine.aiengine_stop(EngineManager.getInstance().handle)
            Logger2.logInfo("AIEngineRecord-- stopped")

            val `object` = JSONObject()
            `object`.put("id", tokenId)
            sendEvent("stopAIImmediate", `object`, ChivoxHelper.callback)
        }
    }

    /**
     * Empty content is answered at once with an error event that uses resultId for both id fields,
     * and no recorder or task is created.
     */
    fun enqueue(resultId: String, content: String, filePath: String, enabled: Boolean, updateType: UploadAIResultType, callback: JSCallback?) {
        if (content.isEmpty()) {
            val `object` = JSONObject()
            `object`.put("id", resultId)
            `object`.put("resultId", resultId)
            `object`.put("msg", "音频内容不支持或格式错误")
            sendEvent("errorAIImmediate", `object`, callback)
        } else {
            ChivoxHelper.callback = callback
            // The recorder is created before the tasks are submitted so a consumer always finds it.
            if (session == null)
                session = AIRecorder(recordListener)
            // Each call submits a producer followed by its consumer, so the producer's put runs
            // before the consumer checks the queue.
            executor.execute(taskQueue.newProducer("", resultId, content, filePath, enabled, updateType))
            executor.execute(taskQueue.newConsumer())
        }
    }

    fun stop() {
        if (session != null)
            session!!.stop()
    }

    /**
     * Removing the entry after reading means a second query for the same id sends a null
     * audioFileUrl.
     */
    @Synchronized
    fun queryAudioFile(id: String, callback: JSCallback?) {
        val url = audioUrls[id]
        audioUrls.remove(id)
        val `object` = JSONObject()
        `object`.put("id", id)
        `object`.put("audioFileUrl", url)
        sendResult(`object`, callback)
    }

    /**
     * Skips initialisation when the engine manager is already ready; the adapter turns
     * playback-state changes into StateListener calls.
     */
    fun init(initCallback: ChivoxCallbacks.StateListener) {
        if (!EngineManager.getInstance().isReady) {
            EngineManager.getInstance().init(InitCallbackAdapter(initCallback))
        }
    }

    private fun sendSuccess(result: String, id: String) {
        // Stops a recording that is still running, so the recorder does not keep feeding a session
        // that has already produced its result.
        if (session != null && session!!.isRecording())
            session!!.stop()

        resultTime = System.currentTimeMillis()
        // startTime is set when the evaluation starts, so this logs the wait for the result.
        Logger2.logInfo("AIEngineRecord-- wait time for result: " + (resultTime - startTime))
        Logger2.logInfo("AIEngineRecord-- success result:$result")

        val `object` = JSONObject()
        val url = audioUrls[id]
        `object`.put("id", id)
        `object`.put("resultId", resultIds[id])
        `object`.put("audioFileUrl", url)
        `object`.put("result", result)
        // The full raw engine JSON string is passed to the page as the result field.
        sendEvent("resultAIImmediate", `object`, callback)
    }

    private fun sendError(result: String, id: String) {
        if (session != null && session!!.isRecording())
            session!!.stop()

        resultTime = System.currentTimeMillis()
        Logger2.logInfo("AIEngineRecord-- wait time for result: " + (resultTime - startTime))
        Logger2.logInfo("AIEngineRecord-- error result:$result")

        val jo = try { JSONObject(result) } catch (e: Exception) { JSONObject() }

        // A vad_status message only ends the recording: the engine's final message for the token
        // follows and carries the event. Every other failure sends an error event; errId, when
        // present, selects the message.
        if (jo.has("vad_status")) return
        val `object` = JSONObject()
        `object`.put("id", id)
        `object`.put("resultId", resultIds[id])
        // Only errId 60010 or 61009 adds a msg field; other codes, or no errId at all, send the
        // event without one.
        if (jo.has("errId")) {
            val code = jo.optInt("errId")
            // 60010 61009
            if (code == 60010 || code == 61009) {
                `object`.put("msg", "网络不给力")
            }
        }
        sendEvent("errorAIImmediate", `object`, callback)
    }

    inner class TaskQueue(maxSize: Int) {

        private val queue: BlockingQueue<ChivoxCallbacks.CompleteListener> = LinkedBlockingQueue(maxSize)

        fun newConsumer(): Runnable {
            return ConsumerLoop()
        }

        fun newProducer(requestId: String, resultId: String, content: String, filePath: String, enabled: Boolean, updateType: UploadAIResultType):Runnable {
            // enqueue always passes an empty requestId.
            return ProducerTask(this@ChivoxHelper.EvalTask(requestId, resultId, content, filePath, enabled, updateType))
        }

        private inner class ConsumerLoop : Runnable {
            override fun run() {
                // The loop exits as soon as the queue is empty, so each consumer drains only the
                // tasks already queued when it runs.
                while (!queue.isEmpty()) {
                    try {
                        val task: ChivoxCallbacks.CompleteListener? = queue.take()
                        task?.onDone()
                        Logger2.logInfo(">>>> consume >>> size=" + queue.size + " " + Thread.currentThread())
                        // After each task the consumer pauses five seconds before taking the next,
                        // which spaces out evaluations; an interrupt ends the loop.
                        Thread.sleep(5000L)
                    } catch (e: InterruptedException) {
                        Logger2.logDebug(">>>> consume Exception >>> $e")
                        break
                    }
                }
            }
        }

        private inner class ProducerTask(private val task: ChivoxCallbacks.CompleteListener) : Runnable {
            override fun run() {
                try {
                    queue.put(task)
                    Logger2.logInfo(">>>> produce >>> size=" + queue.size + "  " + Thread.currentThread())
                } catch (e: InterruptedException) {
                    Logger2.logDebug(">>>> produce Exception >>> $e")
                }
            }
        }
    }

    inner class EvalTask(private val requestId: String, private val resultId: String,
                         private var content: String, private var filePath: String,
                         private val enabled: Boolean, private val updateType: UploadAIResultType) : ChivoxCallbacks.CompleteListener {

        /**
         * Runs on the pool thread when the consumer takes this task.
         */
        override fun onDone() {
            preprocessResult()
        }

        /**
         * Whitespace runs collapse to one space, so "ni  hao\n" becomes "ni hao " before the
         * pinyin tone conversion, and then recording starts.
         */
        private fun preprocessResult() {
            content = replaceAllSpaces(content)
            content = PinyinToneConverter.convertPinyin(content)
            // The result id goes into upload's first parameter and the cleaned content into its
            // second, and both reach AIRecorder.start in that order.
            upload(resultId, content, enabled, filePath, updateType)
        }

        private fun replaceAllSpaces(text: String): String {
            return replaceAll(text, "\\s+", " ")
        }

        private fun replaceAll(text: String, regex: String, replacement: String): String {
            val matcher = Pattern.compile(regex).matcher(text)
            return matcher.replaceAll(replacement)
        }

        private fun upload(requestId: String, resultId: String, enabled: Boolean, audioFilePath: String, updateType: UploadAIResultType) {
            // When no recorder exists the task does nothing and no event is sent.
            if (session != null)
                session!!.start(requestId, resultId, enabled, audioFilePath, updateType)
        }
    }

    class InitCallbackAdapter(private val initCallback: ChivoxCallbacks.StateListener) : PlaybackController.PlaybackListener {
        override fun onPlayingChanged(playing: Boolean) {
            initCallback.onStateChanged(playing)
        }
    }

    companion object {
        private var helper: ChivoxHelper? = null
        private var callback: JSCallback? = null

        /**
         * Creates the helper on first access; after release the next access builds a new one.
         */
        val instance: ChivoxHelper?
            get() {
                if (helper == null) {
                    helper = ChivoxHelper()
                }

                return helper
            }

        val isAvailable: Boolean
            get() {
                // Reports whether the shared engine manager has finished initialising.
                return EngineManager.getInstance()!!.isReady
            }

        private var engine: EvalRequester = ChivoxParamsBuilder()

        @JvmStatic
        fun release() {
            // Clears only the singleton and the engine; the static callback keeps its last value.
            helper = null
            EngineManager.getInstance()?.release()
        }

        private fun bytesToString(bs: ByteArray): String {
            var end = 0
            // Stops at the first zero byte or at the end of the array: bytes a, b, 0 give "ab",
            // and a buffer with no zero is decoded whole.
            while (end < bs.size && bs[end].toChar() != 0.toChar()) {
                end += 1
            }
            return String(bs, 0, end)
        }
    }
}

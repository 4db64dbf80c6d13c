/*
 * Queues spoken-evaluation requests, fetches remote audio when needed, runs each local file
 * through the AIEngine, and reports each engine result to the JS side as an event. submit queues a
 * producer and a consumer on the pool. The consumer runs each EvalRequest, which reaches
 * uploadFile through the singleton and hands the file to the recorder. The recorder drives
 * uploadCallback, and engineCallback routes each JSON reply to handleSuccess or handleError. Token
 * ids link engine replies to the result ids and file paths kept in the maps, and every event goes
 * to the most recent submit's callback. init must have made the engine ready before any submit.
 */
package org.ixnozo.blackboard.android.features.message.spoken.helper.chivox.file

import com.chivox.AIEngine
import com.taobao.weex.bridge.JSCallback
import com.ixravel.commons.Logger2
import com.ixravel.commons.StringUtils
import com.ixravel.logic.model.Homework
import com.ixravel.teacherhelp.PinyinToneConverter
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.FileCallBack
import java.io.File
import java.util.HashMap
import java.util.concurrent.BlockingQueue
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import okhttp3.Call
import org.json.JSONObject
import org.ixnozo.blackboard.android.features.MainApplication
import org.ixnozo.blackboard.android.features.message.spoken.helper.WeexEventSender
import org.ixnozo.blackboard.android.features.message.spoken.helper.chivox.ChivoxCallbacks
import org.ixnozo.blackboard.android.features.message.spoken.helper.chivox.ChivoxParamsBuilder
import org.ixnozo.blackboard.android.features.message.spoken.helper.chivox.EvalRequester
import org.ixnozo.blackboard.android.features.message.spoken.helper.chivox.playback.EngineManager
import org.ixnozo.blackboard.android.features.message.spoken.helper.chivox.playback.PlaybackController
import org.ixnozo.blackboard.android.support.video.compress.VideoUrlUtils
import org.ixnozo.blackboard.android.utils.BlackboardFileUtils
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.MainThreadRunner

class ChivoxEvaluationHelper : WeexEventSender("chivox") {

    companion object {
        /**
         * Set back to null by release. After that, EvalRequest's instance?. calls do nothing, and
         * the next getInstance call builds a helper with empty maps.
         */
        private var instance: ChivoxEvaluationHelper? = null
        private val engineParamBuilder: EvalRequester = ChivoxParamsBuilder()

        /**
         * Synchronized so concurrent first calls cannot create two helpers.
         */
        @Synchronized
        fun getInstance(): ChivoxEvaluationHelper {
            if (instance == null) {
                instance = ChivoxEvaluationHelper()
            }
            return instance!!
        }

        fun isInitialized(): Boolean = EngineManager.getInstance().isReady

        @JvmStatic
        fun release() {
            // The instance is cleared before the engine is released, so requests still queued lose
            // their route to uploadFile.
            instance = null
            EngineManager.getInstance().release()
        }
    }

    /**
     * With zero core threads and an unbounded work queue, the pool never grows toward its maximum.
     * Tasks wait behind the running worker, and idle workers end after 30 seconds.
     */
    private val executor = ThreadPoolExecutor(
        0,
        Runtime.getRuntime().availableProcessors(),
        30L, TimeUnit.SECONDS,
        LinkedBlockingQueue()
    )

    private var audioUploader: FileAIRecorder? = null
    /**
     * Overwritten at every engine start and read only for the logged wait time. With overlapping
     * sessions, the wait is measured from the latest start.
     */
    private var startTime: Long = 0
    private var lastResultTime: Long = 0
    /**
     * Replaced on each submit, so results of earlier submissions that arrive later go to the
     * newest callback.
     */
    private var jsCallback: JSCallback? = null
    /**
     * With four requests waiting, a producer's put blocks until a consumer takes one.
     */
    private val taskQueue = EvalTaskQueue(4)
    /**
     * Maps from the engine token id to the audio path. Guarded by locking on the map itself, while
     * resultIds is a concurrent map.
     */
    private val audioUrls = HashMap<String, String>()
    private val resultIds = ConcurrentHashMap<String, String>()

    fun submit(
        resultId: String,
        content: String,
        filePath: String,
        checkResult: Boolean,
        updateType: Homework.UploadAIResultType,
        callback: JSCallback?
    ) {
        // The recorder is created once, before the tasks are submitted, and reused for all later
        // submissions.
        if (audioUploader == null) {
            audioUploader = FileAIRecorder(uploadCallback)
        }
        // A consumer that finds the queue already drained exits at once, so each submit adding its
        // own consumer is harmless.
        executor.execute(taskQueue.newProducer("", resultId, content, filePath, checkResult, updateType))
        executor.execute(taskQueue.newConsumer())
        jsCallback = callback
    }

    fun init(initCallback: ChivoxCallbacks.StateListener) {
        // An early return means a later caller's listener is never registered.
        if (EngineManager.getInstance().isReady) return
        EngineManager.getInstance().init(initCallback.asPlaybackListener())
    }

    /**
     * The recorder calls onStart, onBuffer and onStop in turn, driving one session on the engine's
     * shared handle.
     */
    private val uploadCallback = object : ChivoxCallbacks.RecognitionListener {
        override fun onStart(
            resultId: String,
            refText: String,
            filePath: String,
            checkResult: Boolean,
            updateType: Homework.UploadAIResultType
        ) {
            // The engine writes the session's token id into this 64-byte buffer.
            val tokenId = ByteArray(64)
            val paramJson = engineParamBuilder.buildRequest(filePath, refText, checkResult)
            startTime = System.currentTimeMillis()
            // The return code of aiengine_start is only logged. The token is mapped below whatever
            // the code is.
            Logger2.logInfo("AIEngine-- start: ${AIEngine.aiengine_start(
                EngineManager.getInstance().handle,
                paramJson,
                tokenId,
                engineCallback,
                MainApplication.installExceptionHandler()
            )}")
            Logger2.logInfo("AIEngine-- param: $paramJson")
            Logger2.logInfo("id: $tokenId")

            // Cut at the first NUL so the key holds only the id's characters.
            val idStr = tokenId.toTrimmedString()
            Logger2.logInfo("AIEngine-- token id:$idStr")
            // Stored so that handleSuccess and handleError can look up the path and result id by
            // token.
            synchronized(audioUrls) { audioUrls[idStr] = filePath }
            resultIds[idStr] = resultId
        }

        override fun onBuffer(data: ByteArray, length: Int) {
            AIEngine.aiengine_feed(EngineManager.getInstance().handle, data, length)
        }

        override fun onStop() {
            AIEngine.aiengine_stop(EngineManager.getInstance().handle)
            Logger2.logInfo("AIEngine-- stopped")
        }
    }

    private fun uploadFile(
        resultId: String,
        refText: String,
        checkResult: Boolean,
        filePath: String,
        updateType: Homework.UploadAIResultType
    ) {
        audioUploader?.start(resultId, refText, checkResult, filePath, updateType)
    }

    /**
     * Handles only JSON messages and returns 0 for every message type.
     */
    private val engineCallback = AIEngine.aiengine_callback { id, type_, data_, len ->
        Logger2.logInfo("AIEngine-- 0000 ")
        if (type_ == AIEngine.AIENGINE_MESSAGE_TYPE_JSON) {
            val idStr = String(id)
            Logger2.logInfo("AIEngine-- call back token id: $idStr")
            // Strips leading and trailing characters up to and including space.
            val resultStr = String(data_, 0, len).trim { it <= ' ' }
            Logger2.logInfo("AIEngine-- 111111 result:$resultStr")
            try {
                val resultJson = JSONObject(resultStr)
                // Examples: {"volume":3} is ignored, {"vad_status":2} ends as an error,
                // {"result":{"overall":80}} succeeds, and {"result":{}} or {"errId":60010} is an
                // error.
                when {
                    // Intermediate vad/volume messages only end the evaluation when vad_status is 2
                    resultJson.has("vad_status") || resultJson.has("volume") -> {
                        if (resultJson.optInt("vad_status") == 2) {
                            handleError(resultStr, idStr)
                        }
                    }
                    resultJson.has("result") -> {
                        if (resultJson.getJSONObject("result").has("overall")) {
                            handleSuccess(resultStr, idStr)
                        } else {
                            handleError(resultStr, idStr)
                        }
                    }
                    else -> handleError(resultStr, idStr)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // Unparseable text is reported as an error. handleError then parses it into an
                // empty object and sends an event without "msg".
                handleError(resultStr, idStr)
            }
            return@aiengine_callback 0
        }
        0
    }

    /**
     * Runs on the engine's callback thread, unlike handleError, which posts its event to the main
     * thread.
     */
    private fun handleSuccess(resultStr: String, idStr: String) {
        if (audioUploader?.isRecording == true) audioUploader?.stop()
        lastResultTime = System.currentTimeMillis()
        Logger2.logInfo("AIEngine-- wait time for result: ${lastResultTime - startTime}")
        Logger2.logInfo("AIEngine-- success result:$resultStr")
        val dataObj = JSONObject().apply {
            put("id", idStr)
            put("resultId", resultIds[idStr])
            // org.json's put with a null value drops the key, so an unknown token yields no
            // audioFileUrl.
            put("audioFileUrl", synchronized(audioUrls) { audioUrls[idStr] })
            put("result", resultStr)
        }
        sendEvent("resultAIImmediate", dataObj, jsCallback)
    }

    private fun handleError(resultStr: String, idStr: String) {
        if (audioUploader?.isRecording == true) audioUploader?.stop()
        lastResultTime = System.currentTimeMillis()
        Logger2.logInfo("AIEngine-- wait time for result: ${lastResultTime - startTime}")
        Logger2.logInfo("AIEngine-- error result:$resultStr")
        // The error event is built and sent on the main thread. A vad_status message only ends the
        // recording (the engine's final message for the token follows), so it sends no event.
        MainThreadRunner.runOnMainThread {
            val errorObj = try {
                JSONObject(resultStr)
            } catch (e: Exception) {
                JSONObject()
            }
            if (!errorObj.has("vad_status")) {
                val compactResult = JSONObject().apply {
                    put("id", idStr)
                    put("resultId", resultIds[idStr])
                }
                // A missing errId reads as 0 and takes no branch.
                when (errorObj.optInt("errId")) {
                    // These two error ids get a network message, and all other ids (or none) are
                    // sent without "msg".
                    60010, 61009 -> compactResult.put("msg", "网络不给力")
                }
                sendEvent("errorAIImmediate", compactResult, jsCallback)
            }
        }
    }

    /**
     * Carries only resultId, because no engine session or token id exists for a failed download.
     */
    private fun sendDownloadError(resultId: String) {
        val errorObj = JSONObject().apply { put("resultId", resultId) }
        sendEvent("errorAIImmediate", errorObj, jsCallback)
    }

    // The engine fills the token id as a NUL-terminated byte string
    private fun ByteArray.toTrimmedString(): String {
        // For example, bytes 'a','b',0,… give "ab", and with no NUL all 64 bytes are used.
        var len = indices.firstOrNull { this[it].toChar() == '\u0000' } ?: this.size
        return String(this, 0, len)
    }

    /**
     * Forwards the playback controller's state changes to the caller's listener.
     */
    private fun ChivoxCallbacks.StateListener.asPlaybackListener() = object : PlaybackController.PlaybackListener {
        override fun onPlayingChanged(active: Boolean) {
            this@asPlaybackListener.onStateChanged(active)
        }
    }

    /**
     * A bounded blocking queue between the producer and consumer runnables handed to the pool.
     */
    class EvalTaskQueue(capacity: Int) {
        private val queue: BlockingQueue<EvalRequest> = LinkedBlockingQueue(capacity)

        fun newConsumer(): Runnable = ConsumeTask()

        fun newProducer(
            reqId: String,
            resultId: String,
            content: String,
            filePath: String,
            checkResult: Boolean,
            updateType: Homework.UploadAIResultType
        ): Runnable {
            val request = EvalRequest(reqId, resultId, content, filePath, checkResult, updateType)
            return ProduceTask(request)
        }

        /**
         * If interrupted while blocked on a full queue, the request is logged and dropped.
         */
        private inner class ProduceTask(private val task: EvalRequest) : Runnable {
            override fun run() {
                try {
                    queue.put(task)
                    Logger2.logInfo(">>>> produce >>> size=${queue.size}  ${Thread.currentThread()}")
                } catch (e: InterruptedException) {
                    Logger2.logDebug(">>>> produce Exception >>> $e")
                }
            }
        }

        /**
         * Drains until the queue is empty at the loop check. An interrupt ends this consumer and
         * leaves the remaining requests for a later one.
         */
        private inner class ConsumeTask : Runnable {
            override fun run() {
                while (queue.isNotEmpty()) {
                    try {
                        queue.take()?.execute()
                        Logger2.logInfo(">>>> consume >>> size=${queue.size} ${Thread.currentThread()}")
                        // Spaces the requests out. Each request is followed by a 5-second pause,
                        // so three requests add 15 seconds of sleep.
                        Thread.sleep(5000)
                    } catch (e: InterruptedException) {
                        Logger2.logDebug(">>>> consume Exception >>> $e")
                        break
                    }
                }
            }
        }
    }

    /**
     * content and filePath are mutable: content is normalized before use, and filePath is switched
     * to the downloaded file.
     */
    class EvalRequest(
        private val requestId: String,
        private val resultId: String,
        private var content: String,
        private var filePath: String,
        private val checkResult: Boolean,
        private val updateType: Homework.UploadAIResultType
    ) {
        fun execute() {
            Logger2.logInfo("AIEngine-- 开始上传AI口语评测，$this")
            // The prefix check matches both http and https URLs.
            if (filePath.startsWith("http")) {
                downloadAudio(filePath)
            } else {
                submitToEngine()
            }
        }

        private fun downloadAudio(url: String) {
            val baseDir = BlackboardFileUtils.getInstance().audioDownloadDir
            val ext = VideoUrlUtils.getFileExtension(url)
            // The name comes from the URL's MD5 plus its extension, so the same URL always maps to
            // the same file.
            val destFile = File(baseDir, "${ContentUtils.md5(url)}.$ext")

            OkHttpUtils.get().url(url).build().execute(object : FileCallBack(destFile.parent, destFile.name) {
                override fun inProgress(progress: Float, total: Long, id: Int) {}
                override fun onResponse(file: File, id: Int) {
                    // The downloaded local path replaces the URL before the request goes on to the
                    // engine.
                    filePath = file.absolutePath
                    submitToEngine()
                }

                override fun onError(call: Call, e: Exception, id: Int) {
                    // A failed download is logged and reported to the JS side as an error event.
                    onResultInternal(false, "文件加载出错：$url", -1, "")
                    instance?.sendDownloadError(resultId)
                }
            })
        }

        /**
         * Only logs. The JS side learns of failures through sendDownloadError or handleError.
         */
        private fun onResultInternal(success: Boolean, result: String, errorCode: Int, filePath: String) {
            logEvaluation(success, result, errorCode, filePath)
        }

        /**
         * An empty filePath takes the "empty result" branch even when success is true. Both the
         * download error and the empty-path check pass "", so they land there.
         */
        private fun logEvaluation(success: Boolean, result: String, errorCode: Int, filePath: String) {
            when {
                success && StringUtils.isNotEmpty(filePath) -> {
                    Logger2.logInfo("AIEngine-- AI口语评测提交成功，作业结果id：$resultId  resultId:$resultId")
                }
                StringUtils.isEmpty(filePath) -> {
                    Logger2.logInfo("AIEngine-- AI口语评测提交失败，作业结果id：$resultId，错误信息：评测结果为空，$result[$errorCode]")
                }
                else -> {
                    Logger2.logInfo("AIEngine-- AI口语评测提交失败，作业结果id：$resultId，错误信息：$result[$errorCode]")
                }
            }
        }

        /**
         * For example, " a \n  b" becomes " a b": runs collapse to one space but the ends are not
         * trimmed.
         */
        private fun normalizeWhitespace(input: String): String = regexReplace(input, "\\s+", " ")
        private fun regexReplace(input: String, regex: String, replacement: String): String =
            Pattern.compile(regex).matcher(input).replaceAll(replacement)

        /**
         * Whitespace is normalized before pinyin conversion. If release has cleared the instance,
         * the request goes nowhere.
         */
        private fun submitToEngine() {
            if (filePath.isEmpty()) {
                logEvaluation(false, "filePath 为空", 500, "")
                return
            }

            content = normalizeWhitespace(content)
            content = PinyinToneConverter.convertPinyin(content)

            instance?.uploadFile(resultId, content, checkResult, filePath, updateType)
        }
    }
}

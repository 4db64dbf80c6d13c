/*
 * Queues spoken-evaluation requests on a TaskExecutor, drives a SingEngine taken from
 * SpokenEngineHelper, and relays engine events to Weex callbacks. submitEvaluation makes each
 * resultId unique with a timestamp suffix, stores the audio path, callback and extra result id
 * under that key in three concurrent maps, and enqueues a SubmitTask. Queue consumption starts
 * when the engine reports ready, or at once if it is already ready. When a task's onFinished runs,
 * it reuses the cached warrant or fetches a new one, then configures and restarts the engine.
 * Result and error events remove the callback and extra id for their request id, and the audio
 * path stays until fetchAudioFile reads it.
 */
package org.ixnozo.blackboard.android.features.message.spoken.helper.listener.singsound

import com.taobao.weex.bridge.JSCallback
import com.ixravel.commons.Logger2
import com.ixravel.commons.SafeJson
import com.ixravel.commons.StringUtils
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.facade.HomeworkRepository
import com.ixravel.logic.http.response.SingSoundSignResponse
import com.xs.SingEngine
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject
import org.ixnozo.blackboard.android.features.message.spoken.helper.SpokenListener
import org.ixnozo.blackboard.android.features.message.spoken.helper.SpokenUploadContent
import org.ixnozo.blackboard.android.features.message.spoken.helper.TaskExecutor
import org.ixnozo.blackboard.android.features.message.spoken.helper.WeexEventSender
import org.ixnozo.blackboard.android.features.message.spoken.helper.listener.SpokenEngineHelper

class SpokenEvaluator(
    threads:    Int  = 1,
    timeoutSec: Long = 30
): TaskExecutor(threads, timeoutSec) {

    /**
     * Cached warrant shared by every submission; it is set from a fetched sign response or by
     * onWarrantUpdated.
     */
    var warrantId       = ""
        private set
    /**
     * Compared against epoch seconds in checkWarrantAndSubmit; 0 means nothing is cached.
     */
    var warrantExpireAt = 0L
        private set

    /**
     * Key of the most recent submission, overwritten by each submitEvaluation; onBegin2,
     * onRecordStop2 and onError4's fallback read it.
     */
    private var currentId: String = ""
    /**
     * Read once at construction and passed to buildStartJson for every start.
     */
    private val userId = Myself.get().userId
    /**
     * Maps a suffixed key to its audio file path; only requestAudioFile removes entries.
     */
    private val resultIdMap = ConcurrentHashMap<String, String>()
    /**
     * Maps a key to its JSCallback; the entry is removed when that submission gets its result or
     * error event.
     */
    private val callbackMap = ConcurrentHashMap<String, JSCallback?>()
    /**
     * Maps a key to the content's resultIdAdditional, which is echoed as "resultId" in events.
     */
    private val resultMap = ConcurrentHashMap<String, String>()
    private val engineManager = SpokenEngineHelper()
    private val weexEventSender = WeexEventSender("singsound")

    private inner class SubmitTask(private val data: SpokenUploadContent): SpokenListener {
        override fun onFinished() {
            checkWarrantAndSubmit(data)
        }

        private fun checkWarrantAndSubmit(content: SpokenUploadContent) {
            // 30 * 20_000 = 600,000 ms, so nowSecond is the epoch second ten minutes ahead. A
            // warrant expiring five minutes from now fails the check and a new one is fetched.
            val nowSecond = (System.currentTimeMillis() + 30 * 20_000) / 1000 // 10分钟
            if (warrantExpireAt != 0L && nowSecond < warrantExpireAt && warrantId.isNotEmpty()) {
                submitToEngine(content, warrantId)
            } else {
                // A missing response or missing fields leave warrantId "" and warrantExpireAt 0,
                // and submitToEngine then reports that as a failure.
                HomeworkRepository.getInstance().fetchSingSoundSign(null).subscribe(object : ValueListener<SingSoundSignResponse> {
                    override fun onValue(value: SingSoundSignResponse?) {
                        val response = value
                        warrantId = response?.warrantId ?: ""
                        warrantExpireAt = response?.expireAt?.toLong() ?: 0L
                        submitToEngine(content, warrantId)
                    }

                    override fun onError(throwable: Throwable?) {
                        reportResult(content,  false, "请求 warrantId 出错", 500, "")
                    }

                    override fun onComplete() {}
                })
            }
        }

        private fun submitToEngine(content: SpokenUploadContent, warrantId: String) {
            if (warrantId.isEmpty()) {
                reportResult(content, false, "warrantId 为空", 500, "")
                return
            }
            // request_id carries the suffixed key, which lets onResult2 match the engine's result
            // back to its maps. coreType is "cn.pred.score" when needsUpload is true and
            // "en.pred.score" otherwise.
            val cfg = JSONObject().apply {
                put("request_id", content.resultId)
                put("refText", content.getFilteredContent())
                put("rank", 100)
                put("coreType", if (content.needsUpload) "cn.pred.score" else "en.pred.score")
                put("symbol", 1)
            }
            // If the helper has no engine, this block is skipped and no event is sent.
            engine?.apply {
                setWavPath(content.filePath)
                setAuthInfo(warrantId, warrantExpireAt)
                setSampleRate(16000)
                setStartCfg(buildStartJson(userId, cfg))
                stop()
                start()
            }
        }

        private fun reportResult(
            content      : SpokenUploadContent,
            isSuccess    : Boolean,
            message      : String,
            errCode      : Int,
            evaluateResult: String
        ) {
            val id = content.resultId
            // Both calls shown pass false with an empty result, so they log through the second
            // branch.
            if (isSuccess && StringUtils.isNotEmpty(evaluateResult)) {
                Logger2.logInfo("singSoundRecord-- AI口语评测提交成功，作业结果id：$id  resultId:$id")
            } else if (StringUtils.isEmpty(evaluateResult)){
                Logger2.logInfo("singSoundRecord-- AI口语评测提交失败，作业结果id：$id，错误信息：评测结果为空，$message[$errCode]")
            } else {
                Logger2.logInfo("singSoundRecord-- AI口语评测提交失败，作业结果id：$id，错误信息：$message[$errCode]")
            }
            // A failure ends the submission: its callback and extra id are removed, but the audio
            // path stays in resultIdMap.
            if (!isSuccess) {
                weexEventSender.sendEvent("errorAIImmediate", JSONObject().apply {
                    put("id", id)
                    put("resultId", resultMap.remove(id))
                    put("msg", "$message[$errCode]")
                }, callbackMap.remove(id))
            }
        }
    }

    private val recordListener = object : SpokenEngineHelper.ResultListener2 {
        // Starts the queue for submissions made before the engine was ready.
        override fun onReady2() = startConsuming()

        override fun onBegin2() {
            val json = JSONObject().apply {
                put("id", currentId)
                // Reads without removing because the submission is still running.
                put("resultId", resultMap[currentId])
            }
            weexEventSender.sendEvent("startAIImmediate", json, callbackMap[currentId])
        }

        override fun onRecordStop2() {
            Logger2.logInfo("singSoundRecord-- onRecordStop")
            val json = JSONObject().apply {
                put("id", currentId)
            }
            weexEventSender.sendEvent("stopAIImmediate", json, callbackMap[currentId])
        }

        override fun onResult2(result: JSONObject?) {
            // A missing request_id gives "", which keys nothing, so every lookup below yields
            // null.
            val requestId = SafeJson.optStringOrEmpty(result, "request_id")
            val json = JSONObject().apply {
                put("id", requestId)
                put("resultId", resultMap.remove(requestId))
                put("audioFileUrl", resultIdMap[requestId])
                // A null result is sent as the text "null".
                put("result", result.toString())
            }
            // The result ends the submission, so its callback and result id are removed; the audio
            // path stays for fetchAudioFile.
            weexEventSender.sendEvent("resultAIImmediate", json, callbackMap.remove(requestId))
        }

        override fun onError4(errId: Int, id: String, json: String) {
            val event = JSONObject().apply {
                put("id", id)
                put("resultId", resultMap.remove(id))
                put("result", json)
                put("msg", "音频内容不支持或格式错误（$errId）")
            }
            // The callback is looked up by the error's id, so it goes to the failing submission's
            // callback; an id that keys no submission (an engine that failed to start reports "")
            // falls back to the latest submission's callback.
            weexEventSender.sendEvent("errorAIImmediate", event, callbackMap.remove(id) ?: callbackMap[currentId])
        }

        override fun onWarrantUpdated(id: String, warrantExpireAt: Long) {
            this@SpokenEvaluator.warrantId = id
            this@SpokenEvaluator.warrantExpireAt = warrantExpireAt
        }

        /**
         * 回报音频内容不支持或格式错误
         */
        fun reportInvalidAudio(data: SpokenUploadContent) {
            val json = JSONObject().apply {
                put("id", data.resultId)
                // Called only for empty content, before any suffix is added, so the unsuffixed
                // resultId matches the callback stored by submitEvaluation.
                put("resultId", data.resultIdAdditional)
                put("msg", "音频内容不支持或格式错误")
            }
            weexEventSender.sendEvent("errorAIImmediate", json, callbackMap.remove(data.resultId))
        }

        /**
         * 请求音频文件路径
         */
        fun requestAudioFile(id: String, callback: JSCallback?) {
            // The path is handed out only once; a second fetch for the same id sends a null
            // audioFileUrl.
            val path = resultIdMap[id]
            resultIdMap.remove(id)
            val json = JSONObject().apply {
                put("id", id)
                put("audioFileUrl", path)
            }
            weexEventSender.sendResult(json, callback)
        }
    }

    init {
        // The listener is attached right after initEngine, so ready and result events reach this
        // instance.
        engineManager.initEngine()
        engineManager.setResultListener(recordListener)
    }

    /**
     * 发送音频待评测数据
     */
    fun submitEvaluation(data: SpokenUploadContent, callback: JSCallback?) {
        // Empty reference text is reported as invalid audio to the caller's callback and nothing
        // is queued.
        if (data.getFilteredContent().isNullOrEmpty()) {
            callback?.let { callbackMap[data.resultId] = it }
            recordListener.reportInvalidAudio(data)
            return
        }
        val timestamp = System.currentTimeMillis()
        // For example, resultId "abc" becomes "abc_1234" when the time is 1234 ms, so repeat
        // submissions of one id get separate map entries. Rewriting data.resultId carries that key
        // into SubmitTask and the engine's request_id.
        currentId = "${data.resultId}_$timestamp"
        data.resultId = currentId
        resultIdMap[currentId] = data.filePath
        callbackMap[currentId] = callback
        resultMap[currentId] = data.resultIdAdditional
        enqueue(SubmitTask(data))
        // If the engine is not ready yet, onReady2 starts consumption later.
        if (engineManager.isReady) {
            startConsuming()
        }
    }

    /**
     * 主动请求音频文件路径
     */
    fun fetchAudioFile(id: String, callback: JSCallback?) = recordListener.requestAudioFile(id, callback)

    /**
     * 释放引擎资源
     */
    fun release() {
        engine?.delete()
    }

    fun stopRecording() {
        engine?.stop()
    }

    /**
     * Read from the helper at each use, so every call sees the helper's current engine, which may
     * be null.
     */
    private val engine: SingEngine? get() = engineManager.engine // 获取引擎实例

    companion object
}

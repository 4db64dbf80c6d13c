/*
 * Runs spoken-audio evaluations on the SingEngine and reports each outcome to a Weex JS callback.
 * submit gives each request a unique key, stores its file path, extra id and callback under that
 * key, and queues an EvaluationTask. When a task runs, it downloads remote audio if needed, makes
 * sure a usable warrant is cached, sets the engine's sample rate and start configuration, and
 * starts evaluation. The engine's answers come back through BridgeListener, which uses the
 * request_id key to take out the stored entries and send a result or error event. Failures inside
 * a task do the same through reportResult.
 */
package org.ixnozo.blackboard.android.features.message.spoken.helper.audio

import android.media.MediaExtractor
import com.constraint.AudioTypeForEvaEnum
import com.taobao.weex.bridge.JSCallback
import com.ixravel.commons.SafeJson
import com.ixravel.commons.Logger2
import com.ixravel.commons.StringUtils
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.facade.HomeworkRepository
import com.ixravel.logic.http.response.SingSoundSignResponse
import com.xs.SingEngine
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.FileCallBack
import java.io.File
import java.io.IOException
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import okhttp3.Call
import org.json.JSONObject
import org.ixnozo.blackboard.android.features.message.spoken.helper.SpokenListener
import org.ixnozo.blackboard.android.features.message.spoken.helper.SpokenUploadContent
import org.ixnozo.blackboard.android.features.message.spoken.helper.TaskExecutor
import org.ixnozo.blackboard.android.features.message.spoken.helper.WeexEventSender
import org.ixnozo.blackboard.android.features.message.spoken.helper.listener.SpokenEngineHelper
import org.ixnozo.blackboard.android.support.video.compress.VideoUrlUtils
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.FileUtils

class SpokenEvaluator(i: Int = 1, l: Long = 30L) : TaskExecutor(i, l) {
    private var engineHelper: SpokenEngineHelper = SpokenEngineHelper()
    /**
     * Refers to the same helper object as engineHelper, and obtainEngine reads the engine through
     * it. The engine is null until the helper's init thread has created it.
     */
    private val engineHelperRef: SpokenEngineHelper = engineHelper
    /**
     * Cached warrant shared by all tasks. It is set from a sign fetch in fetchWarrantAndSubmit or
     * when the engine asks for a new one (onWarrantUpdated). Empty means none is cached.
     */
    var warrantId: String = ""
        private set
    /**
     * Expiry of the cached warrant, compared as seconds in fetchWarrantAndSubmit and passed to the
     * engine with the id. A value of 0 means unknown, which forces a new fetch.
     */
    var warrantExpireAt: Long = 0L
        private set

    private val userId: String = Myself.get().userId
    /**
     * filePaths, contentMap and callbacks are all keyed by the request key built in submit. All
     * three entries are removed when a result or error event is sent for that request.
     */
    private val filePaths = ConcurrentHashMap<String, String>()
    private val cacheStore = WeexEventSender("singsound")
    private val bridgeListener = BridgeListener()
    private val contentMap = ConcurrentHashMap<String, String>()
    private val callbacks = ConcurrentHashMap<String, JSCallback?>()

    companion object {}

    /**
     * Engine setup starts here, so every new SpokenEvaluator begins its own sign fetch and engine
     * creation.
     */
    init {
        engineHelper.initEngine()
        engineHelper.setResultListener(bridgeListener)
    }

    /**
     * Builds the key from resultId plus the current time in milliseconds, e.g. resultId r1 at 1234
     * ms becomes r1_1234. The key replaces resultId on the request, so it is also sent as
     * request_id and is what engine callbacks report back. Two submissions with the same resultId
     * in the same millisecond get the same key, and the later one overwrites the earlier map
     * entries.
     */
    fun submit(data: SpokenUploadContent, callback: JSCallback?) {
        val currentTimeMillis = System.currentTimeMillis()
        val str = data.resultId + "_" + currentTimeMillis
        data.resultId = str
        filePaths[str] = data.filePath
        contentMap[str] = data.resultIdAdditional
        callbacks[str] = callback
        enqueue(EvaluationTask(data))
        // If the engine is not ready yet, the task stays queued; BridgeListener.onReady2 starts
        // consuming once the engine reports ready.
        if (engineHelper.isReady) {
            startConsuming()
        }
    }

    /**
     * Deletes the engine only if one was created; queued tasks and map entries are not touched.
     */
    fun release() {
        obtainEngine()?.delete()
    }

    private fun obtainEngine(): SingEngine? {
        return engineHelperRef.engine
    }

    private inner class EvaluationTask(private val data: SpokenUploadContent) : SpokenListener {
        /**
         * A path starting with http is downloaded to a local file first; any other path goes
         * straight to the warrant step.
         */
        override fun onFinished() {
            Logger2.logInfo("singSound-- 开始上传AI口语评测，$this")
            if (data.filePath.startsWith("http")) {
                downloadAudio(data.filePath)
            } else {
                fetchWarrantAndSubmit(data)
            }
        }

        private fun downloadAudio(str: String) {
            // The local name is the md5 of the URL plus its extension, so the same URL always maps
            // to the same file in the download directory.
            val str2 = ContentUtils.md5(str) + "." + VideoUrlUtils.getFileExtension(str)
            val file = File(FileUtils.get().audioDownloadDir, str2)
            OkHttpUtils.get().url(str).build().execute(object : FileCallBack(file.parent, file.name) {
                override fun onError(call: Call, e: Exception, i: Int) {
                    // A failed download ends the request with code -1 and sends an error event.
                    reportResult(false, "文件加载出错：$str", -1, "")
                }

                override fun onResponse(response: File, i: Int) {
                    // Swapping in the downloaded path makes the engine read local audio. filePaths
                    // still holds the original URL, which onResult2 later reports as audioFileUrl.
                    data.filePath = response.absolutePath
                    fetchWarrantAndSubmit(data)
                }

                override fun inProgress(f: Float, l: Long, i: Int) {}
            })
        }

        private fun fetchWarrantAndSubmit(request: SpokenUploadContent) {
            // The cached warrant is reused only while it stays valid for at least ten more minutes
            val currentTimeMillis = (System.currentTimeMillis() + 600000) / 1000
            // Worked example: at 1,000,000 ms the check value is 1,600,000 / 1000 = 1600. A
            // warrant expiring at 1500 seconds is refetched, while one expiring at 2000 is reused.
            // A zero expiry or an empty id always triggers a fetch.
            if (warrantExpireAt == 0L || currentTimeMillis >= warrantExpireAt || warrantId.isEmpty()) {
                HomeworkRepository.getInstance().fetchSingSoundSign(null)
                    .subscribe(object : ValueListener<SingSoundSignResponse> {
                        override fun onValue(value: SingSoundSignResponse?) {
                            handleSignResponse(value)
                        }

                        fun handleSignResponse(response: SingSoundSignResponse?) {
                            // A null response or null fields leave an empty id and zero expiry.
                            // submitEvaluation then fails this request with its empty-warrant
                            // error, and the next task fetches again.
                            warrantId = response?.warrantId ?: ""
                            val expireAt = response?.expireAt
                            warrantExpireAt = if (response != null && expireAt != null) expireAt.toLong() else 0L
                            submitEvaluation(request, warrantId)
                        }

                        override fun onError(throwable: Throwable) {
                            // A failed fetch is reported through reportResult, which also sends
                            // the error event to this request's JS callback.
                            reportResult(false, "请求 warrantId 出错", 500, "")
                        }

                        override fun onComplete() {}
                    })
            } else {
                submitEvaluation(request, warrantId)
            }
        }

        /**
         * Both checks fail the request through reportResult with code 500 before any engine call.
         */
        private fun submitEvaluation(content: SpokenUploadContent, warrantId: String) {
            if (warrantId.isEmpty()) {
                reportResult(false, "warrantId 为空", 500, "")
                return
            }
            if (content.filePath.isEmpty()) {
                reportResult(false, "filePath 为空", 500, "")
                return
            }

            val atfee = detectAudioType(content.filePath)
            when (atfee) {
                AudioTypeForEvaEnum.MP3 -> {
                    // For MP3 the rate is read from the first track and stays 16000 if the source
                    // cannot be opened. Any rate above 16000 is sent as 44100 and anything else as
                    // 16000, e.g. 22050 gives 44100 and 8000 gives 16000.
                    val extractor = MediaExtractor()
                    var integer = 16000
                    try {
                        extractor.setDataSource(content.filePath)
                        integer = extractor.getTrackFormat(0).getInteger("sample-rate")
                    } catch (e: IOException) {
                        e.printStackTrace()
                        Logger2.logInfo("singSound-- mp3 setDataSource exception:" + e.message)
                    } finally {
                        extractor.release()
                    }
                    Logger2.logInfo("singSound-- mp3 sampleRate:$integer")
                    obtainEngine()?.setSampleRate(if (integer > 16000) 44100L else 16000L)
                }
                // AMR audio is set to 8000 Hz, while OGG, PCM and WAV use 16000 Hz.
                AudioTypeForEvaEnum.AMR -> obtainEngine()?.setSampleRate(8000L)
                else -> obtainEngine()?.setSampleRate(16000L)
            }

            val jSONObject = JSONObject()
            // request_id carries the unique key from submit; onResult2 reads it back to find this
            // request's stored entries.
            jSONObject.put("request_id", content.resultId)
            jSONObject.put("refText", content.getFilteredContent())
            jSONObject.put("rank", 100)
            jSONObject.put("coreType", if (content.needsUpload) "cn.pred.score" else "en.pred.score")

            // These calls run only when the helper holds an engine.
            obtainEngine()?.let { engine ->
                engine.setAuthInfo(warrantId, warrantExpireAt)
                engine.setStartCfg(engine.buildStartJson(userId, jSONObject))
                engine.setAudioTypeForEva(detectAudioType(content.filePath))
                engine.startWithPCM(content.filePath)
            }
        }

        private fun detectAudioType(filePath: String): AudioTypeForEvaEnum {
            // Matching uses contains on the lower-cased extension in this order. An extension like
            // WAV becomes wav and maps to WAV, while a missing or unrecognised extension falls
            // back to MP3.
            val lowerCase = ContentUtils.getFileExtension(filePath)?.lowercase(Locale.getDefault())
            return when {
                lowerCase?.contains("mp3") == true -> AudioTypeForEvaEnum.MP3
                lowerCase?.contains("ogg") == true -> AudioTypeForEvaEnum.OGG_OPUS
                lowerCase?.contains("amr") == true -> AudioTypeForEvaEnum.AMR
                lowerCase?.contains("pcm") == true -> AudioTypeForEvaEnum.PCM
                lowerCase?.contains("wav") == true -> AudioTypeForEvaEnum.WAV
                else -> AudioTypeForEvaEnum.MP3
            }
        }

        /**
         * Writes a log line; a failure also ends the request: its map entries are removed and an
         * error event goes to its JS callback.
         */
        private fun reportResult(success: Boolean, message: String, code: Int, result: String) {
            // Only a success with a non-empty result is logged as success. An empty result is
            // logged as empty whatever success says, and a failure with a result takes the last
            // branch.
            if (success && StringUtils.isNotEmpty(result)) {
                Logger2.logInfo("singSound-- AI口语评测提交成功，作业结果id：" + data.resultId + "  resultId:" + data + ".resultId")
            } else if (StringUtils.isEmpty(result)) {
                Logger2.logInfo("singSound-- AI口语评测提交失败，作业结果id：" + data.resultId + "，错误信息：评测结果为空，$message[$code]")
            } else {
                Logger2.logInfo("singSound-- AI口语评测提交失败，作业结果id：" + data.resultId + "，错误信息：$message[$code]")
            }
            if (!success) {
                val jsonObject = JSONObject()
                // Failure events carry the request key as id and the stored extra id as resultId,
                // the same fields BridgeListener sends.
                jsonObject.put("id", data.resultId)
                jsonObject.put("resultId", contentMap.remove(data.resultId))
                jsonObject.put("msg", message)
                filePaths.remove(data.resultId)
                cacheStore.sendEvent("errorAIImmediate", jsonObject, callbacks.remove(data.resultId))
            }
        }
    }

    private inner class BridgeListener : SpokenEngineHelper.ResultListener2 {
        override fun onBegin2() {}

        override fun onRecordStop2() {}

        /**
         * Starts the queue that submit could not start because the engine was not ready yet.
         */
        override fun onReady2() {
            startConsuming()
        }

        /**
         * id is the value the helper takes from the engine's end body. An empty id, as sent on
         * init failure, matches no entry, since every key contains an underscore, so no stored
         * resultId or callback is found.
         */
        override fun onError4(errorCode: Int, id: String, json: String) {
            val jsonObject = JSONObject()
            jsonObject.put("id", id)
            jsonObject.put("resultId", contentMap.remove(id))
            jsonObject.put("result", json)
            jsonObject.put("msg", "音频内容不支持或格式错误（$errorCode）")
            filePaths.remove(id)
            cacheStore.sendEvent("errorAIImmediate", jsonObject, callbacks.remove(id))
        }

        override fun onResult2(result: JSONObject?) {
            // The request_id echoed by the engine is the key from submit. Removing all three
            // entries here ends the request.
            val optStringOrEmpty = SafeJson.optStringOrEmpty(result, "request_id")
            val jsonObject = JSONObject()
            val str = filePaths.remove(optStringOrEmpty)
            jsonObject.put("id", optStringOrEmpty)
            jsonObject.put("resultId", contentMap.remove(optStringOrEmpty))
            jsonObject.put("audioFileUrl", str)
            jsonObject.put("result", result.toString())
            cacheStore.sendEvent("resultAIImmediate", jsonObject, callbacks.remove(optStringOrEmpty))
        }

        /**
         * The next fetchWarrantAndSubmit check uses these values, so a refreshed warrant is reused
         * without another fetch.
         */
        override fun onWarrantUpdated(new_Warrant_id: String, warrantExpiredTime: Long) {
            warrantId = new_Warrant_id
            warrantExpireAt = warrantExpiredTime
        }
    }
}

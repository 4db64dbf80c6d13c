/*
 * Creates the cloud evaluation engine and turns its callbacks into ResultListener2 calls on one
 * listener. initEngine fetches sign data; a non-null response starts a thread that builds and
 * configures the engine with its appId and secret and registers this object as the engine's
 * listener. When the engine calls onReady, the helper marks itself ready, tells the listener and
 * installs a callback that refetches the warrant on request. setResultListener must run before any
 * engine callback arrives, because the forwarding methods use the lateinit listener without
 * checking it.
 */
package org.ixnozo.blackboard.android.features.message.spoken.helper.listener

import android.content.Context
import com.constraint.CoreProvideTypeEnum
import com.constraint.ResultBody
import com.google.gson.Gson
import com.ixravel.commons.Logger2
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.facade.HomeworkRepository
import com.ixravel.logic.http.response.SingSoundSignResponse
import com.xs.SingEngine
import com.xs.impl.WarrantIdNeedUpdateCallback
import org.json.JSONObject
import org.ixnozo.blackboard.android.features.MainApplication

class SpokenEngineHelper : AbstractResultListener() {
    /**
     * Null until EngineInitTask runs on its own thread. It is assigned before configuration, so it
     * can be non-null even if a later setup call throws.
     */
    var engine: SingEngine? = null
    /**
     * Set only in onReady and never reset here, so isReady stays true once the engine has reported
     * ready.
     */
    private var ready: Boolean = false
    private lateinit var resultListener: ResultListener2

    override fun onRecordStop() {
        resultListener.onRecordStop2()
    }

    override fun onReady() {
        ready = true
        resultListener.onReady2()
        installWarrantCallback()
    }

    fun setResultListener(listener: ResultListener2) {
        resultListener = listener
    }

    override fun onBegin() {
        resultListener.onBegin2()
    }

    override fun onResult(result: JSONObject?) {
        resultListener.onResult2(result)
    }

    /**
     * Only non-zero codes are handled here; results arrive through onResult. A null body gives
     * code -1 and an empty id, so it is still reported as an error with empty strings. For an
     * error, c() is passed as the id that SpokenEvaluator uses as its request key, and the engine
     * is cancelled after the listener is told.
     */
    override fun onEnd(body: ResultBody?) {
        val result = body?.c() ?: ""
        val errorCode = body?.a() ?: -1
        if (errorCode != 0) {
            val resultStr = if (body != null) Gson().toJson(body) else ""
            Logger2.logInfo("singSoundRecord-- onEnd --error:" + resultStr)
            resultListener.onError4(errorCode, result, resultStr)
            engine?.cancel()
        }
    }

    fun initEngine() {
        Logger2.logInfo("singSound-- initSingSoundEngine")
        // No engine is created unless this fetch delivers a non-null response, and nothing in this
        // class retries it.
        HomeworkRepository.getInstance().fetchSingSoundSign(null).subscribe(EngineSignCallback())
    }

    /**
     * Runs from onReady, so the refresh callback is installed only after the engine exists and has
     * reported ready.
     */
    private fun installWarrantCallback() {
        Logger2.logInfo("singSound-- setNeedUpdateWarrantIdCallback ")
        engine?.setWarrantIdNeedUpdateCallback(object : WarrantIdNeedUpdateCallback {
            override fun onWarrantIdNeedUpdate() {
                Logger2.logInfo("singSound-- callback:  needUpdateWarrantId ")
                HomeworkRepository.getInstance().fetchSingSoundSign(null).subscribe(object : ValueListener<SingSoundSignResponse> {
                    override fun onValue(value: SingSoundSignResponse?) {
                        handleResponse(value)
                    }

                    fun handleResponse(response: SingSoundSignResponse?) {
                        // A null response forwards an empty id and zero expiry, which makes
                        // SpokenEvaluator fetch a new warrant before its next submission.
                        val warrantId = response?.warrantId ?: ""
                        val expireAt = response?.expireAt
                        val expireTime = if (response != null && expireAt != null) expireAt.toLong() else 0L
                        resultListener.onWarrantUpdated(warrantId, expireTime)
                    }

                    // On failure the listener is not told, so the previously cached warrant stays
                    // in use.
                    override fun onError(throwable: Throwable) {
                        // 忽略错误
                    }

                    override fun onComplete() {}
                })
            }
        })
    }

    val isReady: Boolean
        get() = ready

    inner class EngineSignCallback : ValueListener.ValueListenerBase<SingSoundSignResponse>() {
        override fun onValue(value: SingSoundSignResponse?) {
            onSignResponse(value)
        }

        fun onSignResponse(response: SingSoundSignResponse?) {
            if (response != null) {
                val appId = response.appId
                val secret = response.secret
                // Engine creation runs on a new thread, so initEngine returns before the engine
                // exists.
                Thread(EngineInitTask(appId, secret)).start()
            }
        }

        inner class EngineInitTask(private val appId: String, private val secret: String) : Runnable {
            override fun run() {
                try {
                    engine = SingEngine.newInstance(MainApplication.installExceptionHandler() as Context)
                    val engine2 = engine!!
                    engine2.switchLog(true, true)
                    engine2.setLogLevel(4L)
                    engine2.setLogEnable(1L)
                    engine2.setListener(this@SpokenEngineHelper)
                    engine2.setServerType(CoreProvideTypeEnum.CLOUD)
                    engine2.setServerTimeout(120L)
                    engine2.setEnableAsync(1)
                    engine2.setLocalEvaluationBlankSleepTime(50L)
                    engine2.setNewCfg(engine2.buildInitJson(appId, secret))
                    engine2.createEngine()
                    Logger2.logInfo("singSoundRecord-- initSingSoundEngine->createEngine")
                } catch (e: Exception) {
                    Logger2.logDebug("singSoundRecord-- :init singSoundException" + e.message)
                    // The check avoids reading the lateinit listener if setup fails before it is
                    // set. The failure goes out with code -1 and an empty id.
                    if (this@SpokenEngineHelper::resultListener.isInitialized) {
                        resultListener.onError4(-1, "", e.message ?: "")
                    }
                }
            }
        }
    }

    interface ResultListener2 {
        fun onReady2()

        fun onError4(i: Int, str: String, str2: String)

        fun onWarrantUpdated(warrantId: String, warrantExpiredTime: Long)

        fun onResult2(jSONObject: JSONObject?)

        fun onRecordStop2()

        fun onBegin2()
    }
}

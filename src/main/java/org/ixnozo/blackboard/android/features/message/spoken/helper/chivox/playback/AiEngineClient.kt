/*
 * Creates a cloud speech evaluation engine after fetching signing credentials, and exposes its
 * native handle through the PlaybackController interface. start subscribes to fetchChivoxSign.
 * When a response arrives, it locates the provision file, builds a config JSON with the
 * credentials and paths, and stores the result of aiengine_new in handle. Success or failure
 * reaches the caller only through the listener's onPlayingChanged. getPosition and isPlaying both
 * read handle, and stop passes it to aiengine_delete before resetting it to 0.
 */
package org.ixnozo.blackboard.android.features.message.spoken.helper.chivox.playback

import com.chivox.AIEngine
import com.common.module.view.ToastUtils
import com.ixravel.commons.Logger2
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.facade.HomeworkRepository
import com.ixravel.logic.http.response.ChivoxSignResponse
import org.ixnozo.blackboard.android.features.MainApplication
import org.ixnozo.blackboard.android.features.message.spoken.helper.chivox.file.AIEngineHelper

/**
 * 驰声 AI 引擎接口实现。
 */
class AiEngineClient : PlaybackController {

    /**
     * Native engine handle: 0 means no engine, and a non-zero value is what aiengine_new returned
     * and what stop later deletes.
     */
    var handle: Long = 0L

    override fun start(initCallback: PlaybackController.PlaybackListener): Long {
        val repo = HomeworkRepository.getInstance()
        // The outcome of engine creation arrives in this listener; the value start returns is
        // whatever handle holds once subscribe returns.
        repo.fetchChivoxSign().subscribe(object : ValueListener<ChivoxSignResponse> {
            override fun onValue(o: ChivoxSignResponse?) {
                handleSignResponse(o)
            }

            // Every failure path reports false to the listener; only a failed engine creation changes handle (to 0).
            private fun handleSignResponse(response: ChivoxSignResponse?) {
                if (response == null) {
                    Logger2.logInfo("驰声sing失败：response is null")
                    ToastUtils.show("驰声sing失败：response is null")
                    initCallback.onPlayingChanged(false)
                    return
                }
                // The provision file is looked up through the application context; if no path is
                // found, the listener gets false and no engine is created.
                var provisionPath = AIEngineHelper.getProvisionPath(MainApplication.getAppInstance(), "aiengine.provision", false)
                if (provisionPath == null) {
                    provisionPath = AIEngineHelper.getProvisionPath(MainApplication.getAppInstance(), "aiengine.provision", false)
                }
                if (provisionPath == null) {
                    Logger2.logInfo("驰声init失败：provisionPath is null")
                    ToastUtils.show("驰声sing失败：provisionPath is null")
                    initCallback.onPlayingChanged(false)
                    return
                }
                Logger2.logInfo("AIEngine provisionPath:$provisionPath")
                val file = AIEngineHelper.getFilesDir(MainApplication.getAppInstance())
                val path = file.path
                val cfg = buildConfigJson(provisionPath, path, response)
                // The handle is kept in the field so that later stop, isPlaying and getPosition
                // calls all see the engine created here.
                handle = AIEngine.aiengine_new(cfg, MainApplication.getAppInstance())
                Logger2.logInfo("AIEngine init aiengine: $handle")
                if (handle == 0L) {
                    Logger2.logInfo("驰声init失败：aiengine_new returned 0")
                    ToastUtils.show("驰声init失败：aiengine_new returned 0")
                    initCallback.onPlayingChanged(false)
                    return
                }

                initCallback.onPlayingChanged(true)
            }

            // A failed sign request is reported like a null response, with a log, a toast and
            // false, and handle is left as it was.
            override fun onError(e: Throwable?) {
                Logger2.logInfo("驰声sing失败：onError -- ${e?.message}")
                ToastUtils.show("驰声sing失败：${e?.message}")
                initCallback.onPlayingChanged(false)
            }

            override fun onComplete() {
            }
        })
        return handle
    }

    override fun stop() {
        // Runs with whatever handle holds at the time, which is 0 if no engine was created.
        AIEngine.aiengine_delete(handle)
        handle = 0L
    }

    override fun getPosition(): Long {
        return handle
    }

    override fun isPlaying(): Boolean {
        // A non-zero handle means the engine has been created
        return handle != 0L
    }

    /**
     * Profiling output goes to AIEngineLog.txt under logPath, and the app and secret keys come
     * from the sign response. The cloud block sets a connect timeout of 20 and a server timeout of
     * 300 for the engine's websocket server.
     */
    private fun buildConfigJson(provisionPath: String, logPath: String, response: ChivoxSignResponse): String {
        val jCfg = org.json.JSONObject()

        val jProf = org.json.JSONObject()
        jProf.put("enable", 1)
        jProf.put("output", "$logPath/AIEngineLog.txt")
        jCfg.put("prof", jProf)

        jCfg.put("appKey", response.appKey)
        jCfg.put("secretKey", response.secretKey)
        jCfg.put("provision", provisionPath)

        val jCloud = org.json.JSONObject()
        jCloud.put("server", "wss://cloud.chivox.com:443")
        jCloud.put("connectTimeout", 20)
        jCloud.put("serverTimeout", 300)
        jCfg.put("cloud", jCloud)

        return jCfg.toString()
    }
}

/*
 * Wraps one shared speech engine behind a permission check. start requests microphone and storage
 * access. It builds the engine only when SpeechEngine reports it is not yet initialized, then
 * gives the engine the caller's listener and parameters. stop, cancel and release pass straight
 * through to the last engine built, so they do nothing until a start has succeeded. A denied
 * request never touches the engine and is reported through the listener's error callback, with
 * text from getErrorMessage.
 */
package org.ixnozo.blackboard.android.support.asr

import android.Manifest
import android.content.Context
import com.common.module.view.ToastHelper
import com.quadanix.permission.PermissionCallback
import com.quadanix.permission.PermissionsUtil
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.support.asr.listener.AsrListener

object AsrManager {

    /**
     * Kept across calls and replaced only when a new engine is constructed.
     */
    private var engine: SpeechEngine? = null

    fun start(context: Context, params: Map<String, Any> = DEFAULT_PARAMS, listener: AsrListener) {
        PermissionsUtil.requestPermissions(context,
            object : PermissionCallback {
                override fun onGranted(permissions: Array<String?>) {
                    // If construction throws, the exception is swallowed and engine keeps its
                    // previous value, which is null on the first run, so the safe calls below then
                    // do nothing.
                    if (!SpeechEngine.isInitialized) {
                        try {
                            engine = SpeechEngine(context, listener)
                        } catch (t: Exception) {
                        }
                    }

                    // Set on every start so that an engine that already exists reports to the
                    // current caller.
                    engine?.setListener(listener)
                    engine?.start(params)
                }

                override fun onDenied(permissions: Array<String?>) {
                    ToastHelper.show(R.string.permission_record_tips)
                    listener.onError(
                        9, 9001,
                        getErrorMessage(
                            9, 9001
                        ), null
                    )
                }
            },
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
    }

    fun stop() {
        engine?.stop()
    }

    fun cancel() {
        engine?.cancel()
    }

    fun release() {
        engine?.release()
    }

    fun getErrorMessage(type: Int, code: Int): String {
        return when (type) {
            1, 2 -> "连接网络失败，请检查网络状态!"
            4 -> {
                when (code) {
                    4004 -> "识别次数可能过多，请稍后再试!"
                    else -> "鉴权失败,请重试!"
                }
            }
            3 -> {
                when (code) {
                    3101 -> "长时间未检测到人说话，请重新识别!"
                    3102 -> "语音过短!"
                    else -> "录音不可用,请检查权限或者录音设备!"
                }
            }
            6 -> "语音过长"
            7 -> "未识别到可用录音"
            9 -> "当前没有麦克风权限"
            else -> "识别引擎繁忙，请稍后重试!"
        }
    }

    private val DEFAULT_PARAMS: Map<String, Boolean> = mapOf(
        "disable-punctuation" to true,
        "accept-audio-volume" to true
    )

}

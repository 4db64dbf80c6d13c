/*
 * Exposes speech recognition to Weex script by forwarding start, stop and cancel to AsrManager.
 * start hands the script callback and root component to a SpeechEventListener and does nothing
 * without a context. Destroying the activity releases AsrManager.
 */
package org.ixnozo.blackboard.android.features.xp.weex.module

import com.taobao.weex.annotation.JSMethod
import com.taobao.weex.bridge.JSCallback
import com.taobao.weex.common.WXModule
import org.ixnozo.blackboard.android.support.asr.AsrManager

class WXSpeechModule : WXModule() {

    @JSMethod
    fun start(callback: JSCallback?) {
        val context = mWXSDKInstance.context ?: return
        AsrManager.start(context, listener = SpeechEventListener(callback, mWXSDKInstance.rootComponent))
    }

    @JSMethod
    fun stop() {
        AsrManager.stop()
    }

    @JSMethod
    fun cancel() {
        AsrManager.cancel()
    }

    override fun onActivityDestroy() {
        super.onActivityDestroy()
        AsrManager.release()
    }
}

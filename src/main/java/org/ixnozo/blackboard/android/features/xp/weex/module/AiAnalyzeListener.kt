/*
 * Routes one recorded answer to a speech scoring engine once the platform lookup delivers its
 * value. Every constructor argument, including the nullable JS callback, is forwarded unchanged to
 * whichever engine the value selects.
 */
package org.ixnozo.blackboard.android.features.xp.weex.module

import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.http.response.SingSoundSignResponse
import com.ixravel.logic.model.Homework
import com.taobao.weex.bridge.JSCallback
import org.ixnozo.blackboard.android.features.message.spoken.helper.chivox.ChivoxCallbacks
import org.ixnozo.blackboard.android.features.message.spoken.helper.chivox.recognition.ChivoxHelper
import org.ixnozo.blackboard.android.features.message.spoken.helper.listener.singsound.SpokenEvalManager

/**
 * Once the classroom's speech evaluation platform is known, hands the recorded audio to that
 * platform's engine for scoring; the engine answers through the callback.
 */
class AiAnalyzeListener(
    private val resultId: String,
    private val assessRef: String,
    private val audioUrl: String,
    private val isChinese: Boolean,
    private val type: Homework.UploadAIResultType,
    private val callback: JSCallback?
) : ValueListener.ValueListenerBase<SingSoundSignResponse.AISingPlatform?>() {

    override fun onValue(value: SingSoundSignResponse.AISingPlatform?) {
        // A null value or any other platform does nothing, so the callback is never invoked from
        // this listener.
        when (value) {
            // This branch goes straight to the evaluation manager, with no start-up step.
            SingSoundSignResponse.AISingPlatform.SING_SOUND ->
                SpokenEvalManager.getInstance().submitEvaluation(resultId, assessRef, audioUrl, isChinese, type, callback)
            SingSoundSignResponse.AISingPlatform.CHIVOX -> {
                // The engine is started first when it is not running yet.
                if (!ChivoxHelper.isAvailable) {
                    // The job is queued only when initialisation reports true; on false it is
                    // dropped, and a missing helper instance skips both steps.
                    ChivoxHelper.instance?.init(object : ChivoxCallbacks.StateListener {
                        override fun onStateChanged(result: Boolean) {
                            if (result) {
                                ChivoxHelper.instance?.enqueue(resultId, assessRef, audioUrl, isChinese, type, callback)
                            }
                        }
                    })
                } else {
                    ChivoxHelper.instance?.enqueue(resultId, assessRef, audioUrl, isChinese, type, callback)
                }
            }
            else -> {
            }
        }
    }
}

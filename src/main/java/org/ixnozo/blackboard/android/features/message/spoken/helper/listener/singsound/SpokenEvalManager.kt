/*
 * Keeps one process-wide SpokenEvalManager, created lazily by the synchronized getInstance, which
 * passes submissions, audio-file lookups and recording stops to the single SpokenEvaluator it
 * owns. The evaluator is built with the manager, so each new instance also sets up a new
 * evaluator.
 */
package org.ixnozo.blackboard.android.features.message.spoken.helper.listener.singsound

import com.taobao.weex.bridge.JSCallback
import com.ixravel.commons.Logger2
import com.ixravel.logic.model.Homework
import org.ixnozo.blackboard.android.features.message.spoken.helper.SpokenUploadContent

class SpokenEvalManager {

    private val evaluator = SpokenEvaluator()

    fun submitEvaluation(
        resultId                 : String,
        content                  : String,
        filePath                 : String,
        needPostUpload           : Boolean,
        updateType               : Homework.UploadAIResultType,
        callback                 : JSCallback?
    ) {
        // resultId fills both the second and third constructor positions.
        val request = SpokenUploadContent(content, resultId, resultId, filePath, needPostUpload, updateType)
        evaluator.submitEvaluation(request, callback)
    }

    fun destroy() {
        evaluator.release()
        // Clearing the singleton makes the next getInstance build a new manager and evaluator
        // rather than return this released one.
        instance = null
        Logger2.logInfo("singSoundRecord-- destroy")
    }

    fun fetchAudioFile(id: String, callback: JSCallback?) = evaluator.fetchAudioFile(id, callback)

    fun stopRecording() = evaluator.stopRecording()

    companion object {
        private var instance: SpokenEvalManager? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): SpokenEvalManager {
            if (instance == null) {
                instance = SpokenEvalManager()
            }
            return instance!!
        }
    }
}

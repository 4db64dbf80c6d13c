/*
 * Keeps one shared SpokenEvaluator behind a lazily created singleton. Each AI result submission
 * becomes a SpokenUploadContent request for that evaluator, and destroy tears the evaluator down.
 */
package org.ixnozo.blackboard.android.features.message.spoken.helper.audio

import com.taobao.weex.bridge.JSCallback
import com.ixravel.commons.Logger2
import com.ixravel.logic.model.Homework
import org.ixnozo.blackboard.android.features.message.spoken.helper.SpokenUploadContent

class EvaluationManager {
    private val evaluator = SpokenEvaluator()

    companion object {
        private var instance: EvaluationManager? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): EvaluationManager {
            if (instance == null) {
                instance = EvaluationManager()
            }
            return instance!!
        }
    }

    fun submitAiResult(resultId: String, content: String, filePath: String, isChinese: Boolean, updateType: Homework.UploadAIResultType, callback: JSCallback?) {
        val request = SpokenUploadContent(content, resultId, resultId, filePath, isChinese, updateType)
        evaluator.submit(request, callback)
    }

    fun destroy() {
        evaluator.release()
        // Clearing the instance means the next getInstance call builds a fresh EvaluationManager.
        // That also creates a new SpokenEvaluator, whose helper starts engine setup again.
        instance = null
        Logger2.logInfo("singSound-- destroy")
    }
}

/*
 * Adapter with empty bodies. onError passes all four values to onRecognitionError, where code
 * becomes error, so subclasses override that method instead.
 */
package org.ixnozo.blackboard.android.support.asr.listener

import org.ixnozo.blackboard.android.support.asr.RecogResult

/**
 * An AsrListener whose subclasses override only what they need; errors arrive as
 * onRecognitionError.
 */
open class SpeechRecognitionListenerBase : AsrListener {
    override fun onResults(results: Array<String>, recogResult: RecogResult) {
    }

    override fun onVolumeChanged(db: Int, sample: Int) {
    }

    override fun onError(type: Int, code: Int, descMessage: String, recogResult: RecogResult?) {
        onRecognitionError(type, code, descMessage, recogResult)
    }

    open fun onRecognitionError(type: Int, error: Int, descMessage: String, recogResult: RecogResult?) {
    }
}

/*
 * Wraps Android's SpeechRecognizer and turns its callbacks into AsrListener calls. Results become
 * a string array, and RMS becomes an integer volume. Each recognizer error constant becomes a
 * type/code pair plus the message from AsrManager.getErrorMessage. start builds a free-form
 * RECOGNIZE_SPEECH intent, while stop and cancel pass straight through. A companion counter tracks
 * engines, so isInitialized stays true until the last one is released.
 */
package org.ixnozo.blackboard.android.support.asr

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import org.ixnozo.blackboard.android.support.asr.listener.AsrListener

/**
 * Speech recognition on the system recognizer. Results, volume and errors go to the listener;
 * errors as the type and code that AsrManager.getErrorMessage reads. The params are handed to the
 * recognizer as intent extras.
 */
class SpeechEngine(context: Context, private var listener: AsrListener) {

    companion object {
        /** True while at least one engine has been constructed and not yet released. */
        var isInitialized = false
            private set

        /**
         * Incremented in init and decremented at most once per engine in release.
         */
        private var liveCount = 0
    }

    /**
     * Built from the application context, so the recognizer does not hold on to the caller's
     * activity.
     */
    private val recognizer: SpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(context.applicationContext)

    /**
     * Guards the counter: a second release call still destroys the recognizer but does not
     * decrement again.
     */
    private var released = false

    init {
        recognizer.setRecognitionListener(Bridge())
        liveCount++
        isInitialized = true
    }

    /**
     * Bridge reads this field on every callback, so a new listener takes effect from the next
     * event.
     */
    fun setListener(listener: AsrListener) {
        this.listener = listener
    }

    fun start(params: Map<String, Any>) {
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
        // Boolean and Int values keep their types, and anything else is sent as its string. A Long
        // of 3000 becomes "3000".
        for ((key, value) in params) {
            when (value) {
                is Boolean -> intent.putExtra(key, value)
                is Int -> intent.putExtra(key, value)
                else -> intent.putExtra(key, value.toString())
            }
        }
        recognizer.startListening(intent)
    }

    fun stop() = recognizer.stopListening()

    fun cancel() = recognizer.cancel()

    fun release() {
        recognizer.destroy()
        if (!released) {
            released = true
            liveCount--
        }
        // The flag is recomputed from the count. With two engines and one released, the count is 1
        // and the flag stays true.
        isInitialized = liveCount > 0
    }

    private inner class Bridge : RecognitionListener {
        override fun onResults(results: Bundle?) {
            val texts = results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
            // A null bundle or an empty list is reported as type 7, code 7001, with a null
            // RecogResult.
            if (texts.isNullOrEmpty()) {
                listener.onError(7, 7001, AsrManager.getErrorMessage(7, 7001), null)
            } else {
                listener.onResults(texts.toTypedArray(), RecogResult())
            }
        }

        override fun onRmsChanged(rmsdB: Float) {
            // rmsdB is truncated toward zero, so -2.7 becomes -2. The sample argument is always 0.
            listener.onVolumeChanged(rmsdB.toInt(), 0)
        }

        override fun onError(error: Int) {
            // Network and server errors share 2/2001. Any constant not listed, such as
            // ERROR_CLIENT, becomes 8/8001.
            val (type, code) = when (error) {
                SpeechRecognizer.ERROR_NETWORK_TIMEOUT -> 1 to 1001
                SpeechRecognizer.ERROR_NETWORK, SpeechRecognizer.ERROR_SERVER -> 2 to 2001
                SpeechRecognizer.ERROR_SPEECH_TIMEOUT -> 3 to 3101
                SpeechRecognizer.ERROR_AUDIO -> 3 to 3001
                SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS -> 9 to 9001
                SpeechRecognizer.ERROR_NO_MATCH -> 7 to 7001
                else -> 8 to 8001
            }
            listener.onError(type, code, AsrManager.getErrorMessage(type, code), RecogResult())
        }

        /**
         * These callbacks are ignored, so partial results are never forwarded.
         */
        override fun onReadyForSpeech(params: Bundle?) {}
        override fun onBeginningOfSpeech() {}
        override fun onBufferReceived(buffer: ByteArray?) {}
        override fun onEndOfSpeech() {}
        override fun onPartialResults(partialResults: Bundle?) {}
        override fun onEvent(eventType: Int, params: Bundle?) {}
    }
}

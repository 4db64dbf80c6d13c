/*
 * Keeps one lazily created EngineManager that forwards to a single AiEngineClient held in the
 * companion, so every manager shares that engine. release stops the engine and drops the instance,
 * and a later getInstance builds a new manager around the same engine.
 */
package org.ixnozo.blackboard.android.features.message.spoken.helper.chivox.playback

class EngineManager {

    fun init(requestCallBack: PlaybackController.PlaybackListener) {
        engine.start(requestCallBack)
    }

    val isReady: Boolean get() = engine.isPlaying()

    val handle: Long get() = engine.getPosition()

    @Synchronized
    fun release() {
        // With no instance, release does nothing, so a second call does not stop the engine again.
        if (instance != null) {
            engine.stop()
            instance = null
        }
    }

    companion object Factory {
        private var instance: EngineManager? = null

        // Shared by every EngineManager instance
        private var engine: PlaybackController = AiEngineClient()

        fun getInstance(): EngineManager {
            if (instance == null) {
                instance = EngineManager()
            }
            return instance!!
        }
    }
}

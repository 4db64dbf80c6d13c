/*
 * Holds a playback event and its parameters (id, URL, progress, duration); the outer reset clears
 * both levels.
 */
package org.ixnozo.blackboard.android.features.xp.model

import java.io.Serializable

data class TogglePlayModel(var event: String? = null,
                           var params: ParamsModel? = null) : Serializable {
    class ParamsModel(var id: String? = null,
                      var url: String? = null,
                      var process: Float = 0f,
                      var duration: Int = 0) : Serializable {
        /**
         * 清空播放参数
         */
        fun reset() {
            id = null

            url = null

            process = 0f

            duration = 0
        }
    }

    /**
     * 清空播放事件和参数
     */
    fun reset() {
        // Clears the old params object first, so any other holder of that same instance also sees
        // it emptied before this model drops it.
        params?.reset()

        event = null

        params = null
    }
}

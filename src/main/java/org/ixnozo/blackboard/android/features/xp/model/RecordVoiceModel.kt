/*
 * Carries one voice recording's remote and local URLs, id and duration, plus an event and a record
 * type, and is serializable so it can be passed between components. The companion's constants name
 * the keys and event values used with it.
 */
package org.ixnozo.blackboard.android.features.xp.model

import java.io.Serializable

data class RecordVoiceModel(var remoteUrl: String? = null,
                            var url: String? = null,
                            var id: String? = null,
                            var duration: Int = 0,
                            var event: String? = null,
                            var recordType: String? = null) : Serializable {
    /**
     * 清空录音信息
     */
    fun reset() {
        // Sets the text fields to empty strings rather than null and leaves event and recordType
        // untouched, so a reset model still carries its last event.
        remoteUrl = ""

        url = ""

        id = ""

        duration = 0
    }

    companion object {
        const val PARAMS = "params"
        const val REMOTE_URL = "remoteUrl"
        const val URL = "url"
        const val ID = "id"
        const val DURATION = "duration"

        const val REVIEW = "review"
        const val RERECORD = "rerecord"
        const val DELETE = "delete"
        const val STOP_RECORD = "stopRecord"
        const val EVENT = "event"
        const val RECORD_TYPE = "recordType"


        const val COMPLETE_AUDIO = "completeAudio"
        const val SELECTED_AUDIO = "selectedAudio"
        const val RECORDING = "recording"
        const val SPECIAL = "special"
        const val REVIEW_OVER_PLAY = "reviewOverPlay"
    }
}

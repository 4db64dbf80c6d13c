/*
 * Serializable snapshot of audio playback: an index, a boolean state, one MediaModel unit and a
 * MediaModel list. Every field may be null.
 */
package org.ixnozo.blackboard.android.features.xp.model

import org.ixnozo.blackboard.android.model.MediaModel
import java.io.Serializable

data class WXAudioPlayerState(
        var index: Int? = null,
        var state: Boolean? = null,
        var unit: MediaModel? = null,
        var list: List<MediaModel>? = null) : Serializable {

}

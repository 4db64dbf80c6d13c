/*
 * Serializable holder of an image name and its Base64 text, plus string keys naming params,
 * selection, event and delete.
 */
package org.ixnozo.blackboard.android.features.xp.model

import java.io.Serializable

data class FaceModel(
        var imageName: String? = null,
        var imageBase64: String? = null) : Serializable {
    companion object {
        const val PARAMS = "params"
        const val SELECTED = "selected"
        const val EVENT = "event"
        const val DELETE = "delete"
    }
}

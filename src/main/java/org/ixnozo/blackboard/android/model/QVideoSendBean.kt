package org.ixnozo.blackboard.android.model

import java.io.Serializable

/** A recorded video on its way to be sent: the file, its cover, its length (seconds) and a text. */
class QVideoSendBean : Serializable {
    var localFilePath: String = ""
    var localCoverPath: String? = null
    var duration: Int = 0
    var content: String? = null
}

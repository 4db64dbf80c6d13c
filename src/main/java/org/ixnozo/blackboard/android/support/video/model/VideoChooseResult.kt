/*
 * Serializable record of one chosen video: its path, optional cover and content, and an integer
 * duration.
 */
package org.ixnozo.blackboard.android.support.video.model

import java.io.Serializable

data class VideoChooseResult(
    var path: String,
    var cover: String?,
    var duration: Int,
    var content: String?,
) : Serializable

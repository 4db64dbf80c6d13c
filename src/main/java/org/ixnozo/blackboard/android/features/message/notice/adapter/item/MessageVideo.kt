/*
 * Pairs a required Video with a Message that may be null.
 */
package org.ixnozo.blackboard.android.features.message.notice.adapter.item

import com.ixravel.logic.model.Message
import com.ixravel.logic.model.Video

data class MessageVideo(
    val video: Video,
    val message: Message?
)

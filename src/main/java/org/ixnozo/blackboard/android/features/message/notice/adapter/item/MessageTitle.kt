/*
 * Holds the classroom and sender names, the send time as a Long, and the Message.
 */
package org.ixnozo.blackboard.android.features.message.notice.adapter.item

import com.ixravel.logic.model.Message

data class MessageTitle(
    val classroomName: String,
    val sendName: String,
    val sendTime: Long,
    val message: Message
)

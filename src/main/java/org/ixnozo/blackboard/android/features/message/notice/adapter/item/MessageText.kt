/*
 * Holds message text, an expanded flag and its Message as one immutable value.
 */
package org.ixnozo.blackboard.android.features.message.notice.adapter.item

import com.ixravel.logic.model.Message

data class MessageText(
    val content: String,
    val isExpand: Boolean,
    val message: Message
)

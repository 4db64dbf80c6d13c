/*
 * Pairs title text with its Message; equality compares both fields.
 */
package org.ixnozo.blackboard.android.features.message.notice.adapter.item

import com.ixravel.logic.model.Message

data class MessageTextTitle(
    val content: String,
    val message: Message
)

/*
 * Pairs a title string with its Message; neither may be null.
 */
package org.ixnozo.blackboard.android.features.message.notice.adapter.item

import com.ixravel.logic.model.Message

data class MessageTimeEnd(
    val title: String,
    val message: Message
)

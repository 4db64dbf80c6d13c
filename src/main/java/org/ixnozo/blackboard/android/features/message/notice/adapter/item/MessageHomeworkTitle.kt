/*
 * Holds a message and a read-only flag that defaults to false.
 */
package org.ixnozo.blackboard.android.features.message.notice.adapter.item

import com.ixravel.logic.model.Message

data class MessageHomeworkTitle(val message: Message, val onlyReadable: Boolean = false)

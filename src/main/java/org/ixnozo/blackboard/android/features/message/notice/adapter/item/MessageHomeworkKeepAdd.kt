/*
 * Holds a count, its message and a read-only flag together.
 */
package org.ixnozo.blackboard.android.features.message.notice.adapter.item

import com.ixravel.logic.model.Message

data class MessageHomeworkKeepAdd(val size: Int, val message: Message, val onlyReadable: Boolean)

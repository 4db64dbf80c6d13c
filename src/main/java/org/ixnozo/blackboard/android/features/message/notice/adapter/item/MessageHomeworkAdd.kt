/*
 * Wraps a single message as one list item and nothing more.
 */
package org.ixnozo.blackboard.android.features.message.notice.adapter.item

import com.ixravel.logic.model.Message

data class MessageHomeworkAdd(val message: Message)

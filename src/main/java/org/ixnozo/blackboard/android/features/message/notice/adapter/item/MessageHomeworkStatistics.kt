/*
 * Holds an optional message, which is null when none is given.
 */
package org.ixnozo.blackboard.android.features.message.notice.adapter.item

import com.ixravel.logic.model.Message

data class MessageHomeworkStatistics(val message: Message? = null)

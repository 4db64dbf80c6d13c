/*
 * Holds text content, an expanded flag and its extra message.
 */
package org.ixnozo.blackboard.android.features.message.notice.adapter.item

import com.ixravel.logic.model.homework.ExtraMessage

data class MessageExtraText(val content: String, val isExpand: Boolean, val message: ExtraMessage)

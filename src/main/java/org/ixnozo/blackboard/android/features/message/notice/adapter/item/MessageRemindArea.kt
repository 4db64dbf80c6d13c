/*
 * Holds an incoming flag together with the message it describes.
 */
package org.ixnozo.blackboard.android.features.message.notice.adapter.item

import com.ixravel.logic.model.Message

data class MessageRemindArea(val isIncoming: Boolean, val message: Message)

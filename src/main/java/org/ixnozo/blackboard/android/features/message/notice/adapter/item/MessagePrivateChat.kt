/*
 * Pairs the user given as sender with the message.
 */
package org.ixnozo.blackboard.android.features.message.notice.adapter.item

import com.ixravel.logic.model.Message
import com.ixravel.logic.model.User

data class MessagePrivateChat(val sender: User, val message: Message)

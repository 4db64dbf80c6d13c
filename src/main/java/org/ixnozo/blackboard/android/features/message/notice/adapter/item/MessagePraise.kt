/*
 * Holds praise state whose flag, count and user list can all be reassigned, while the message
 * stays fixed.
 */
package org.ixnozo.blackboard.android.features.message.notice.adapter.item

import com.ixravel.logic.model.Message
import com.ixravel.logic.model.User

data class MessagePraise(var isPraise: Boolean, var praiseNumber: Int, var userList: List<User>,
                         val message: Message)

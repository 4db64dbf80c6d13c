/*
 * Mutable message and user pair; since both default to null, it can be built with no arguments.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.model

import com.ixravel.logic.model.Message
import com.ixravel.logic.model.User

data class RecordVoiceUser(var message: Message? = null, var user :User? = null)

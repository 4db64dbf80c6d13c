/*
 * Labels a non-null Message as a title entry, so two titles are equal exactly when their messages
 * are equal.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.data

import com.ixravel.logic.model.Message

/**
 * 口算标题
 */
class MessageTitle constructor(val message: Message) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MessageTitle) return false

        if (message != other.message) return false
        return true
    }

    override fun hashCode(): Int {
        // Uses the same hash as the message, which keeps it consistent with equals.
        return message.hashCode()
    }

    override fun toString(): String {
        return "MessageOralCalculateTitle(message=$message)"
    }


}

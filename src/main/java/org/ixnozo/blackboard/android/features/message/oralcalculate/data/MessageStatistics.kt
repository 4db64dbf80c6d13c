/*
 * Wraps an optional Message as a statistics entry whose equality and hash depend only on that
 * message, so two entries that both hold null are equal.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.data

import com.ixravel.logic.model.Message

/**
 * 口算统计项，按 message 判断两个统计项是否相同
 */
class MessageStatistics {
    /**
     * Mutable, so changing it while the entry sits in a hash set or map changes its hash code.
     */
    var message: Message? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MessageStatistics) return false

        if (message != other.message) return false

        return true
    }

    override fun hashCode(): Int {
        return message?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "MessageOralCalculateStatistics(message=$message)"
    }


}

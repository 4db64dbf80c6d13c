/*
 * Immutable value for a receipt view, made of an integer type, the remind and unParticipate flags
 * and the list of per-user receipt responses. Equality compares all four fields, and the list is
 * compared by its contents.
 */
package org.ixnozo.blackboard.android.features.message.common.model

import com.ixravel.logic.http.response.MessageReceiptPersonalResponse

class MessageReceiptState(
    val type: Int,
    val remind: Boolean,
    val unParticipate: Boolean,
    val userList: List<MessageReceiptPersonalResponse>
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other is MessageReceiptState) {
            return (this.type == other.type)
                    && (this.remind == other.remind)
                    && (this.unParticipate == other.unParticipate)
                    && (this.userList == other.userList)
        }
        return false
    }

    override fun hashCode(): Int {
        // Fields are combined with the usual multiplier of 31. With type 2, remind true and
        // unParticipate false, the result is 31*(31*2+1)+0 = 1953 before the list hash is folded
        // in.
        var result = type.hashCode()
        result = 31 * result + (if (remind) 1 else 0)
        result = 31 * result + (if (unParticipate) 1 else 0)
        result = 31 * result + userList.hashCode()
        return result
    }

    override fun toString(): String {
        return "LocalBundle(type=$type, ding=$remind, unParticipate=$unParticipate, userList=$userList)"
    }

    companion object {

    }
}

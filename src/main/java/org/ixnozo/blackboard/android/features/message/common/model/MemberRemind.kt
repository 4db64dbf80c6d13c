/*
 * Holds an optional text and is compared and hashed by that text alone, so two instances with
 * equal content, or both null, are equal.
 */
package org.ixnozo.blackboard.android.features.message.common.model

class MemberRemind(val content: CharSequence? = null) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other is MemberRemind) {
            return (this.content == other.content)
        }
        return false
    }

    override fun hashCode(): Int {
        return content?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "MemberRemind(content=$content)"
    }
}

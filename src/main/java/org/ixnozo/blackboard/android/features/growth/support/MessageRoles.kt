/*
 * Classifies a message as self, others or observer by its sender and observer flag, with helpers
 * that test for the others and observer roles.
 */
package org.ixnozo.blackboard.android.features.growth.support

import com.ixravel.logic.model.Message

class MessageRoles {

    /**
     * 获得当前页面角色
     */
    fun getMessageRole(message: Message): Int {
        var role: Int = MESSAGE_ROLE_SELF
        if (!message.isFromMine()) role = MESSAGE_ROLE_OTHERS
        // Because this runs after the others check, observer wins over others; a message from the
        // current user stays self even when flagged as observer.
        if (!message.isFromMine() && message.isObserver) role = MESSAGE_ROLE_OBSERVER
        return role
    }

    fun isOthersMessage(message: Message): Boolean {
        return getMessageRole(message) == MESSAGE_ROLE_OTHERS
    }

    fun isObserverMessage(message: Message): Boolean {
        return getMessageRole(message) == MESSAGE_ROLE_OBSERVER
    }

    companion object {

        const val MESSAGE_ROLE_OBSERVER = 1
        const val MESSAGE_ROLE_SELF = 0
        const val MESSAGE_ROLE_OTHERS = 3

    }

}

package org.ixnozo.blackboard.android.features.message.common.helper

import com.ixravel.logic.model.Message
import com.ixravel.logic.present.MessageFilter

/**
 * Reads a message-change notice (MessageFilter) for one message: the changed copy, or whether its
 * id was named (removed) in the change.
 */
class MessageListLoader {

    /** Nothing runs in the background here; hosts call it when they go away. */
    fun stop() {
    }

    companion object {

        /** The changed message with this id, or null when the notice does not carry it. */
        @JvmStatic
        fun findMessageById(filter: MessageFilter?, id: String): Message? =
            filter?.messages?.firstOrNull { it.id == id }

        /** True when the notice names this id as removed (its tags, as MessageListPresenter reads them). */
        @JvmStatic
        fun containsId(filter: MessageFilter?, id: String): Boolean {
            if (filter == null) return false
            return filter.tags.contains(id)
        }
    }
}

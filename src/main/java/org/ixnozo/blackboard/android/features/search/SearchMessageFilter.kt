/*
 * Base for search click handlers: each subclass reports the message categories it accepts and acts
 * on a message, and it can use two shared checks on scheduling and ownership.
 */
package org.ixnozo.blackboard.android.features.search

import com.ixravel.logic.model.Message

abstract class SearchMessageFilter {

    abstract fun handleMessage(message: Message)

    protected fun isScheduledInFuture(message: Message): Boolean {
        // True only when the message is scheduled, its delivery time is still after now, and that
        // delivery time is also later than the message's own timestamp.
        return message.isScheduled
                && message.deliveryTime - System.currentTimeMillis() > 0
                && message.deliveryTime > message.timestamp
    }

    abstract fun getCategories(): List<Message.Category>

    protected fun isObserverOrMine(message: Message): Boolean {
        return message.isObserver || message.isFromMine
    }
}

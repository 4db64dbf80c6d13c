/*
 * Subscribes to MessageFacade's message-filter changes as soon as it is constructed, and invokes
 * the optional callback whenever a published filter's tags contain this request's id. run() passes
 * through to the Action that subscribe returned.
 */
package com.common.module.facade

import com.ixravel.core.observable.Action
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.facade.MessageFacade
import com.ixravel.logic.present.MessageFilter

class LiveEnterRequest(val id: String,
                       callback: (() -> Unit)?) : Action {
    private var subscription: Action? = null
    override fun run() {
        subscription?.run()
    }


    init {
        subscription = MessageFacade.getInstance().observeMessageChanges().subscribe(object : ValueListener.ValueListenerBase<MessageFilter>() {
            override fun onValue(o: MessageFilter?) {
                val messageFilter = o as MessageFilter
                // A null tags value leaves this list empty, so the check below skips the callback.
                val tags = ArrayList<String>().apply { messageFilter.tags?.let { addAll(it) } }
                if (tags.isNotEmpty()
                        && tags.contains(id)) {
                    callback?.invoke()
                }
            }

        })
    }
}

package org.ixnozo.blackboard.android.features.message.home.listener

import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.features.message.home.callback.MessageFilter

/**
 * Long-press hook of the message list: the cards hand the pressed message here.
 */
abstract class OnMessageLongClickListener : MessageFilter {

    abstract fun onMessageLongClick(message: Message): Boolean

    override fun matches(message: Message): Boolean = onMessageLongClick(message)
}

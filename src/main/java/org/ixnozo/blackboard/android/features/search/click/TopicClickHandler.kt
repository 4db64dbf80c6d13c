/*
 * Opens the topic screen for a clicked topic-message search result unless its delivery is still
 * pending.
 */
package org.ixnozo.blackboard.android.features.search.click

import android.app.Activity
import android.content.Context
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.features.message.topic.activity.TopicActivity
import org.ixnozo.blackboard.android.features.search.SearchMessageFilter

class TopicClickHandler(private val context: Context) : SearchMessageFilter() {

    override fun getCategories(): List<Message.Category> {
        return listOf(Message.Category.TOPIC_MESSAGE)
    }

    override fun handleMessage(message: Message) {
        // A scheduled message whose deliveryTime is 5000 ms ahead gives a positive difference and
        // is skipped; once that time has passed it opens.
        if (message.isScheduled && message.deliveryTime - System.currentTimeMillis() > 0) return

        TopicActivity.start(context as Activity, message)
    }

}

/*
 * Sends a tapped message, by its category, to the screen that shows it.
 */
package org.ixnozo.blackboard.android.ui.activity.msg;

import android.content.Intent;

import org.ixnozo.blackboard.android.ui.activity.chat.ChatActivity;
import org.ixnozo.blackboard.android.ui.adapter.MessageListAdapter;
import org.ixnozo.blackboard.protocol.model.MessageView;

/** Opens a message: a topic in its chat, a survey to vote, any other message with its readers. */
class AdapterItemClickListener implements MessageListAdapter.OnItemClickListener {
    private final MsgInfoActivity activity;

    AdapterItemClickListener(MsgInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(int position) {
        MessageView message = activity.messages.get(position);
        Intent intent;
        // Topic messages add the topic extra for the chat screen, and survey messages add the
        // survey extra. Every other category goes to the read screen with only the message.
        if (message.getCategory() == MessageView.Category.TOPIC_MESSAGE) {
            intent = new Intent(activity, ChatActivity.class);
            intent.putExtra("topic", message.getTopic());
        } else if (message.getCategory() == MessageView.Category.SURVEY_MESSAGE) {
            intent = new Intent(activity, SurveyActivity.class);
            intent.putExtra("survey", message.getSurvey());
        } else {
            intent = new Intent(activity, MsgReadActivity.class);
        }
        // Every path also passes the whole message under the message extra.
        intent.putExtra("message", message);
        activity.startActivity(intent);
    }
}

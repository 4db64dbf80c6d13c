/*
 * Click handler for the positive feedback area of a service message. It keeps the message and the
 * feedback TextView from bind time, reports the click to EventDispatcher, and then calls
 * onValidFeedback, which marks the message useful and updates that icon.
 */
package org.ixnozo.blackboard.android.features.chat.message.provider;

import android.view.View;
import android.widget.TextView;

import com.ixravel.hunter.library.event.EventDispatcher;
import com.ixravel.logic.model.privatechat.PrivateChatMessage;

final class ValidFeedbackClickListener implements View.OnClickListener {
    private final ServiceContentProvider provider;
    private final PrivateChatMessage message;
    private final TextView feedbackView;

    ValidFeedbackClickListener(ServiceContentProvider provider, PrivateChatMessage message, TextView feedbackView) {
        this.provider = provider;
        this.message = message;
        this.feedbackView = feedbackView;
    }

    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        provider.onValidFeedback(message, feedbackView, view);
    }
}

/*
 * Click handler that reports the click to EventDispatcher. It then calls
 * ServiceContentProvider.onInvalidFeedback with the message and text view captured at
 * construction, plus the view that was clicked.
 */
package org.ixnozo.blackboard.android.features.chat.message.provider;

import android.view.View;
import android.widget.TextView;

import com.ixravel.hunter.library.event.EventDispatcher;
import com.ixravel.logic.model.privatechat.PrivateChatMessage;

final class TextClickListener implements View.OnClickListener {
    private final ServiceContentProvider delegate;
    private final PrivateChatMessage message;
    private final TextView textView;

    TextClickListener(ServiceContentProvider delegate, PrivateChatMessage message, TextView textView) {
        this.delegate = delegate;
        this.message = message;
        this.textView = textView;
    }

    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        delegate.onInvalidFeedback(message, textView, view);
    }
}

/*
 * Click handler for one recommended action shown with a chat message. It reports the click to
 * EventDispatcher. It then passes the row position, message and action captured when the listener
 * was built, together with the clicked view, to ServiceContentProvider.onRecommendedActionClick.
 */
package org.ixnozo.blackboard.android.features.chat.message.provider;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;
import com.ixravel.logic.model.RecommendedAction;
import com.ixravel.logic.model.privatechat.PrivateChatMessage;

final class RecommendedActionClickListener implements View.OnClickListener {
    private final ServiceContentProvider delegate;
    private final int position;
    private final PrivateChatMessage message;
    private final RecommendedAction action;

    RecommendedActionClickListener(ServiceContentProvider delegate, int position, PrivateChatMessage message, RecommendedAction action) {
        this.delegate = delegate;
        this.position = position;
        this.message = message;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        delegate.onRecommendedActionClick(position, message, action, view);
    }
}

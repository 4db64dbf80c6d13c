/*
 * Click handler for the text of a service message: after reporting to EventDispatcher, it lets
 * ServiceContentProvider.onTextClick read the message from the view's tag and open its links.
 */
package org.ixnozo.blackboard.android.features.chat.message.provider;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class ServiceTextClickListener implements View.OnClickListener {
    private final ServiceContentProvider provider;

    ServiceTextClickListener(ServiceContentProvider provider) {
        this.provider = provider;
    }

    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        provider.onTextClick(view);
    }
}

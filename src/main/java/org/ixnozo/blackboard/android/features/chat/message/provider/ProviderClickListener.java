/*
 * Reports a view click to EventDispatcher.onViewClick, then hands that view to
 * BaseMessageProvider.showTextContextMenu.
 */
package org.ixnozo.blackboard.android.features.chat.message.provider;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class ProviderClickListener implements View.OnClickListener {
    private final BaseMessageProvider owner;

    ProviderClickListener(BaseMessageProvider owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        owner.showTextContextMenu(view);
    }
}

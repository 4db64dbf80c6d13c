/*
 * Click handler for the delete button in image rows. It reports the click to EventDispatcher, then
 * calls ReceiveImagesProvider.removeItem with the button, whose tag holds the adapter position set
 * in convert.
 */
package org.ixnozo.blackboard.android.features.chat.message.provider;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class ItemRemoveClickListener implements View.OnClickListener {

    private final ReceiveImagesProvider provider;
    private final View btnDelete;

    ItemRemoveClickListener(ReceiveImagesProvider provider, View btnDelete) {
        this.provider = provider;
        this.btnDelete = btnDelete;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        this.provider.removeItem(btnDelete, v);
    }

}

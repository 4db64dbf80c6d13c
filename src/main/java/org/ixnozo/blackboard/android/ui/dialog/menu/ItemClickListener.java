/*
 * Handles clicks on one vertical popup menu item: it reports the click to the event dispatcher,
 * then passes the item and view to the PopupMenu, which runs the item's listener and dismisses
 * itself.
 */
package org.ixnozo.blackboard.android.ui.dialog.menu;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class ItemClickListener implements View.OnClickListener {

    private final PopupMenu popup;
    private final MenuProvider.MenuItem item;

    ItemClickListener(PopupMenu popup, MenuProvider.MenuItem item) {
        this.popup = popup;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        popup.onItemClicked(item, v);
    }
}

/*
 * Handles clicks on one horizontal popup item: it reports the click to the event dispatcher, then
 * hands the item and view to the popup, which runs the item's listener and closes.
 */
package org.ixnozo.blackboard.android.ui.dialog.menu;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class HorizontalItemClickListener implements View.OnClickListener {

    private final HorizontalPopup popup;
    private final MenuProvider.MenuItem item;

    HorizontalItemClickListener(HorizontalPopup popup, MenuProvider.MenuItem item) {
        this.popup = popup;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        popup.onItemClicked(item, v);
    }
}

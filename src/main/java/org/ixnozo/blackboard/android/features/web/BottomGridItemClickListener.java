/*
 * Forwards item clicks on WebShareView's bottom grid. Each click goes first to EventDispatcher,
 * together with this listener, and then to the view's onBottomItemClick with the same arguments.
 */
package org.ixnozo.blackboard.android.features.web;

import android.view.View;
import android.widget.AdapterView;

import com.ixravel.hunter.library.event.EventDispatcher;

final class BottomGridItemClickListener implements AdapterView.OnItemClickListener {

    private final WebShareView shareView;

    BottomGridItemClickListener(WebShareView shareView) {
        this.shareView = shareView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        EventDispatcher.onItemClick(this,parent, view, position, id);
        shareView.onBottomItemClick(parent, view, position, id);
    }

}

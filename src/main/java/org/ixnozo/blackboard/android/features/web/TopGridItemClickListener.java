/*
 * Forwards item clicks on WebShareView's top grid. Each click goes first to EventDispatcher,
 * together with this listener, and then to the view's onTopItemClick with the same arguments.
 */
package org.ixnozo.blackboard.android.features.web;

import android.view.View;
import android.widget.AdapterView;

import com.ixravel.hunter.library.event.EventDispatcher;

final class TopGridItemClickListener implements AdapterView.OnItemClickListener {

    private final WebShareView shareView;

    TopGridItemClickListener(WebShareView shareView) {
        this.shareView = shareView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        EventDispatcher.onItemClick(this,parent, view, position, id);
        shareView.onTopItemClick(parent, view, position, id);
    }

}

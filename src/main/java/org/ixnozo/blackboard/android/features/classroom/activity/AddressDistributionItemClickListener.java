/*
 * Item click handler for an adapter view. It reports the listener, parent, view, position and id
 * to EventDispatcher, then passes the same parent, view, position and id to the activity's
 * moveToGroup.
 */
package org.ixnozo.blackboard.android.features.classroom.activity;

import android.view.View;
import android.widget.AdapterView;

import com.ixravel.hunter.library.event.EventDispatcher;

final class AddressDistributionItemClickListener implements AdapterView.OnItemClickListener {

    private final AddressDistributionActivity activity;

    AddressDistributionItemClickListener(AddressDistributionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        EventDispatcher.onItemClick(this, parent, view, position, id);
        activity.moveToGroup(parent, view, position, id);
    }
}

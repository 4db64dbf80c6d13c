/*
 * Forwards a view click to the address distribution activity's openLocationFailedList. The same
 * view is first reported to EventDispatcher, so both of them see each click.
 */
package org.ixnozo.blackboard.android.features.classroom.activity;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class AddressDistributionClickListener implements View.OnClickListener {

    private final AddressDistributionActivity activity;

    AddressDistributionClickListener(AddressDistributionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        activity.openLocationFailedList(v);
    }
}

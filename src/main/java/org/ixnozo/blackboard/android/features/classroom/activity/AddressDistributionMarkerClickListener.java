/*
 * Click handler bound to one map Marker, which is captured when the handler is built. On each
 * click it reports the view to EventDispatcher, then asks the activity to navigate from that
 * stored marker.
 */
package org.ixnozo.blackboard.android.features.classroom.activity;

import android.view.View;

import com.amap.api.maps.model.Marker;
import com.ixravel.hunter.library.event.EventDispatcher;

final class AddressDistributionMarkerClickListener implements View.OnClickListener {

    private final AddressDistributionActivity activity;
    private final Marker marker;

    AddressDistributionMarkerClickListener(AddressDistributionActivity activity, Marker marker) {
        this.activity = activity;
        this.marker = marker;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        activity.navigateFromMarker(marker, v);
    }
}

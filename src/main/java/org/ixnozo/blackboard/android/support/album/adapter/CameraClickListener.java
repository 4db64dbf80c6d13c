/*
 * Forwards a click on a grid cell's camera view to PhotoGridAdapter.onCameraClick with the
 * position captured at bind time, after reporting the click to EventDispatcher.
 */
package org.ixnozo.blackboard.android.support.album.adapter;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class CameraClickListener implements View.OnClickListener {
    private final PhotoGridAdapter adapter;
    private final int position;

    CameraClickListener(PhotoGridAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        adapter.onCameraClick(position, v);
    }
}

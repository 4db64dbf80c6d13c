/*
 * Shared stateless click handler for the comment button: reports the click, then asks the adapter
 * to post the open-IM bus event.
 */
package org.ixnozo.blackboard.android.features.message.weekly.adapter;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class ImClickListener implements View.OnClickListener {
    static final View.OnClickListener INSTANCE = new ImClickListener();
    private ImClickListener() {
    }

    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        WeeklyActivityAdapter.openIm(view);
    }
}

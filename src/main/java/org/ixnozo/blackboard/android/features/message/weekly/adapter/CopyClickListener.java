/*
 * Click handler for the copy menu item: reports the click to EventDispatcher, then has the adapter
 * copy its record text to the clipboard with the stored context.
 */
package org.ixnozo.blackboard.android.features.message.weekly.adapter;

import android.content.Context;
import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class CopyClickListener implements View.OnClickListener {
    private final WeeklyActivityAdapter adapter;
    private final Context context;

    CopyClickListener(WeeklyActivityAdapter adapter, Context context) {
        this.adapter = adapter;
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        adapter.copyContent(context,view);
    }
}

/*
 * Item click handler. It reports the listener, parent, view, position and id to EventDispatcher,
 * then passes the same four arguments to the group SMS activity's onItemClick.
 */
package org.ixnozo.blackboard.android.features.classroom.activity;

import android.view.View;
import android.widget.AdapterView;

import com.ixravel.hunter.library.event.EventDispatcher;

final class ClassGroupSmsItemClickListener implements AdapterView.OnItemClickListener {

    private final ClassGroupSmsActivity activity;

    ClassGroupSmsItemClickListener(ClassGroupSmsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        EventDispatcher.onItemClick(this, parent, view, position, id);
        activity.onItemClick(parent, view, position, id);
    }
}

/*
 * Forwards child-row clicks from an ExpandableListView to SchoolSetActivity.onChildClick, after
 * reporting every argument, along with this listener, to EventDispatcher.
 */
package org.ixnozo.blackboard.android.features.user.activity;

import android.view.View;
import android.widget.ExpandableListView;

import com.ixravel.hunter.library.event.EventDispatcher;

final class SchoolSetChildClickListener implements ExpandableListView.OnChildClickListener {
  private final SchoolSetActivity activity;

  SchoolSetChildClickListener(SchoolSetActivity activity) {
    this.activity = activity;
  }

  @Override public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
    EventDispatcher.onChildClick(this, parent, view, groupPosition, childPosition, id);
    // The activity's answer goes straight back to the list, where true means the child click was
    // handled.
    return activity.onChildClick(parent, view, groupPosition, childPosition, id);
  }
}

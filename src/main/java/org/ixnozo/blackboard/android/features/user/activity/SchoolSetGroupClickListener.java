/*
 * Forwards group-header clicks from an ExpandableListView to SchoolSetActivity.onGroupClick, after
 * reporting every argument, along with this listener, to EventDispatcher.
 */
package org.ixnozo.blackboard.android.features.user.activity;

import android.view.View;
import android.widget.ExpandableListView;

import com.ixravel.hunter.library.event.EventDispatcher;

final class SchoolSetGroupClickListener implements ExpandableListView.OnGroupClickListener {
  private final SchoolSetActivity activity;

  SchoolSetGroupClickListener(SchoolSetActivity activity) {
    this.activity = activity;
  }

  @Override public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
    EventDispatcher.onGroupClick(this, parent, view, groupPosition, id);
    // Returning true tells the list the click is consumed, so it skips its default expand or
    // collapse of that group.
    return activity.onGroupClick(parent, view, groupPosition, id);
  }
}

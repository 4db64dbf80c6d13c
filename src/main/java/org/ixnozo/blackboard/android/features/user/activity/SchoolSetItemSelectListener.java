/*
 * Sends item clicks from an AdapterView to SchoolSetActivity.onPoiItemClick, after reporting the
 * same arguments and this listener to EventDispatcher.
 */
package org.ixnozo.blackboard.android.features.user.activity;

import android.view.View;
import android.widget.AdapterView;

import com.ixravel.hunter.library.event.EventDispatcher;

final class SchoolSetItemSelectListener implements AdapterView.OnItemClickListener {
  private final SchoolSetActivity activity;

  SchoolSetItemSelectListener(SchoolSetActivity activity) {
    this.activity = activity;
  }

  @Override public void onItemClick(AdapterView parent, View view, int position, long id) {
    EventDispatcher.onItemClick(this, parent, view, position, id);
    activity.onPoiItemClick(parent, view, position, id);
  }
}

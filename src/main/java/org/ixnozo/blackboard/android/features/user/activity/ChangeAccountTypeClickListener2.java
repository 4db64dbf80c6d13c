/*
 * Passes a click on a view to the change-account-type activity's onActionClick, after first giving
 * the same view to EventDispatcher.onViewClick.
 */
package org.ixnozo.blackboard.android.features.user.activity;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class ChangeAccountTypeClickListener2 implements View.OnClickListener {
  private final ChangeAccountTypeActivity activity;

  ChangeAccountTypeClickListener2(ChangeAccountTypeActivity activity) {
    this.activity = activity;
  }

  @Override public void onClick(View view) {
    // This call comes before the activity's handler, so the dispatcher sees the click even if the
    // handler throws.
    EventDispatcher.onViewClick(view);
    activity.onActionClick(view);
  }
}

/*
 * Forwards each click to ChangeAccountTypeActivity.onSecondOptionClick, after first reporting the
 * clicked view to EventDispatcher.onViewClick; the activity is fixed at construction.
 */
package org.ixnozo.blackboard.android.features.user.activity;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class ChangeAccountTypeSecondOptionClickListener implements View.OnClickListener {
  private final ChangeAccountTypeActivity activity;

  ChangeAccountTypeSecondOptionClickListener(ChangeAccountTypeActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    EventDispatcher.onViewClick(view);
    activity.onSecondOptionClick(view);
  }
}

/*
 * Forwards each click to ChangeAccountTypeActivity.onFirstOptionClick, after first reporting the
 * clicked view to EventDispatcher.onViewClick; the activity is fixed at construction.
 */
package org.ixnozo.blackboard.android.features.user.activity;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class ChangeAccountTypeFirstOptionClickListener implements View.OnClickListener {
  private final ChangeAccountTypeActivity activity;

  ChangeAccountTypeFirstOptionClickListener(ChangeAccountTypeActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    EventDispatcher.onViewClick(view);
    activity.onFirstOptionClick(view);
  }
}

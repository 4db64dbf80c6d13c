/*
 * Routes a click to ChangePwdActivity.onFirstButtonClick, after first handing the clicked view to
 * EventDispatcher.onViewClick; the target activity is fixed at construction.
 */
package org.ixnozo.blackboard.android.features.user.activity;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class ChangePwdFirstClickListener implements View.OnClickListener {
  private final ChangePwdActivity activity;

  ChangePwdFirstClickListener(ChangePwdActivity activity) {
    this.activity = activity;
  }

  @Override public void onClick(View view) {
    EventDispatcher.onViewClick(view);
    activity.onFirstButtonClick(view);
  }
}

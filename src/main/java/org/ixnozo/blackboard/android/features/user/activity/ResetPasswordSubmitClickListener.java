/*
 * Reports each click to EventDispatcher.onViewClick, then passes the same view to onSubmitClick on
 * the ResetVerificationPasswordActivity supplied when the listener was constructed.
 */
package org.ixnozo.blackboard.android.features.user.activity;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class ResetPasswordSubmitClickListener implements View.OnClickListener {
  private final ResetVerificationPasswordActivity activity;

  ResetPasswordSubmitClickListener(ResetVerificationPasswordActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    EventDispatcher.onViewClick(view);
    activity.onSubmitClick(view);
  }
}

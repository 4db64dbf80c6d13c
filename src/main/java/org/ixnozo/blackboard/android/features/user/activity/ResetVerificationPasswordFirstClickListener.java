/*
 * Sends a click to ResetVerificationPasswordActivity.onCustomerServiceClick, after first passing
 * the view to EventDispatcher.onViewClick; the activity is fixed when the listener is built.
 */
package org.ixnozo.blackboard.android.features.user.activity;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class ResetVerificationPasswordFirstClickListener implements View.OnClickListener {
  private final ResetVerificationPasswordActivity activity;

  ResetVerificationPasswordFirstClickListener(ResetVerificationPasswordActivity activity) {
    this.activity = activity;
  }

  @Override public void onClick(View view) {
    EventDispatcher.onViewClick(view);
    activity.onCustomerServiceClick(view);
  }
}

/*
 * Sends a click to ResetVerificationPasswordActivity.onClearPhoneClick, after first passing the
 * view to EventDispatcher.onViewClick; the activity is fixed when the listener is built.
 */
package org.ixnozo.blackboard.android.features.user.activity;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class ResetVerificationPasswordSecondClickListener implements View.OnClickListener {
  private final ResetVerificationPasswordActivity activity;

  ResetVerificationPasswordSecondClickListener(ResetVerificationPasswordActivity activity) {
    this.activity = activity;
  }

  @Override public void onClick(View view) {
    EventDispatcher.onViewClick(view);
    activity.onClearPhoneClick(view);
  }
}

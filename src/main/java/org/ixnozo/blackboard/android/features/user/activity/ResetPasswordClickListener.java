/*
 * Stateless shared click listener, exposed only through INSTANCE, that reports the clicked view to
 * EventDispatcher and then hands it to the static ResetVerificationPasswordActivity.ignoreClick.
 */
package org.ixnozo.blackboard.android.features.user.activity;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class ResetPasswordClickListener implements View.OnClickListener {
  static final View.OnClickListener INSTANCE = new ResetPasswordClickListener();

  private ResetPasswordClickListener() {}

  @Override
  public void onClick(View view) {
    EventDispatcher.onViewClick(view);
    ResetVerificationPasswordActivity.ignoreClick(view);
  }
}

/*
 * Stateless shared listener, reachable only through INSTANCE because the constructor is private,
 * that reports itself, the button and the new state to EventDispatcher and then passes button and
 * state to the static LoginActivity.onAgreeChanged.
 */
package org.ixnozo.blackboard.android.features.user.activity;

import android.widget.CompoundButton;

import com.ixravel.hunter.library.event.EventDispatcher;

final class LoginAgreeCheckListener implements CompoundButton.OnCheckedChangeListener {
  static final CompoundButton.OnCheckedChangeListener INSTANCE = new LoginAgreeCheckListener();

  private LoginAgreeCheckListener() {}

  @Override
  public void onCheckedChanged(CompoundButton button, boolean isChecked) {
    EventDispatcher.onCheckedChange(this, button, isChecked);
    LoginActivity.onAgreeChanged(button, isChecked);
  }
}

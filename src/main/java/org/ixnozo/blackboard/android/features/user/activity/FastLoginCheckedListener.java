/*
 * Relays check-state changes to the static FastLoginActivity.onAgreeChanged after reporting them
 * to EventDispatcher. It keeps no state, so one shared instance can serve any button.
 */
package org.ixnozo.blackboard.android.features.user.activity;

import android.widget.CompoundButton;

import com.ixravel.hunter.library.event.EventDispatcher;

final class FastLoginCheckedListener implements CompoundButton.OnCheckedChangeListener {
  /**
   * The single shared instance; the private constructor below stops others from being made.
   */
  static final CompoundButton.OnCheckedChangeListener LISTENER = new FastLoginCheckedListener();

  private FastLoginCheckedListener() {
  }

  @Override public void onCheckedChanged(CompoundButton button, boolean isChecked) {
    EventDispatcher.onCheckedChange(this, button, isChecked);
    FastLoginActivity.onAgreeChanged(button, isChecked);
  }
}

/*
 * Relays check-state changes to the static VoiceCodeLoginActivity.onAgreeChanged after reporting
 * them to EventDispatcher. It holds no fields, so one shared instance serves every button.
 */
package org.ixnozo.blackboard.android.features.user.activity;

import android.widget.CompoundButton;

import com.ixravel.hunter.library.event.EventDispatcher;

final class VoiceCodeLoginCheckedListener implements CompoundButton.OnCheckedChangeListener {
  /**
   * The single shared instance; the private constructor keeps it the only one.
   */
  static final CompoundButton.OnCheckedChangeListener LISTENER = new VoiceCodeLoginCheckedListener();

  private VoiceCodeLoginCheckedListener() {
  }

  @Override public void onCheckedChanged(CompoundButton button, boolean isChecked) {
    EventDispatcher.onCheckedChange(this, button, isChecked);
    VoiceCodeLoginActivity.onAgreeChanged(button, isChecked);
  }
}

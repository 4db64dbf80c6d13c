/*
 * Forwards check changes of the dark-mode checkbox to PersonalSettingAdapter.onDarkModeToggled,
 * after reporting the button, its new state and this listener to EventDispatcher.
 */
package org.ixnozo.blackboard.android.features.user.adapter;

import android.widget.CompoundButton;

import com.ixravel.hunter.library.event.EventDispatcher;

final class PersonalSettingCheckedListener implements CompoundButton.OnCheckedChangeListener {
  private final PersonalSettingAdapter adapter;

  PersonalSettingCheckedListener(PersonalSettingAdapter adapter) {
    this.adapter = adapter;
  }

  @Override public void onCheckedChanged(CompoundButton button, boolean isChecked) {
    EventDispatcher.onCheckedChange(this, button, isChecked);
    adapter.onDarkModeToggled(button, isChecked);
  }
}

/*
 * Reports each click to EventDispatcher.onViewClick, then forwards the same view to the
 * MeSetupActivity given at construction through onSyncCheckClick.
 */
package org.ixnozo.blackboard.android.features.user.activity;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class MeSetupSyncCheckClickListener implements View.OnClickListener {
  private final MeSetupActivity activity;

  MeSetupSyncCheckClickListener(MeSetupActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    EventDispatcher.onViewClick(view);
    activity.onSyncCheckClick(view);
  }
}

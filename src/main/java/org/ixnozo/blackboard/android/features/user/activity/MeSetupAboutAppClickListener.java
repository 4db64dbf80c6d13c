/*
 * Reports each click to EventDispatcher.onViewClick, then forwards the same view to the
 * MeSetupActivity given at construction through onAboutAppClick.
 */
package org.ixnozo.blackboard.android.features.user.activity;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class MeSetupAboutAppClickListener implements View.OnClickListener {
  private final MeSetupActivity activity;

  MeSetupAboutAppClickListener(MeSetupActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    EventDispatcher.onViewClick(view);
    activity.onAboutAppClick(view);
  }
}

/*
 * Passes a click to EventDispatcher.onViewClick, then hands the popup window given at construction
 * and the clicked view to the static MainActivity.dismissNotification.
 */
package org.ixnozo.blackboard.android.features.main.activity;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

import org.ixnozo.blackboard.android.ui.widget.CommonPopupWindow.BasePopupWindow;

final class MainClickListener implements View.OnClickListener {
  private final BasePopupWindow item;

  MainClickListener(BasePopupWindow item) {
    this.item = item;
  }

  @Override
  public void onClick(View view) {
    EventDispatcher.onViewClick(view);
    MainActivity.dismissNotification(item, view);
  }
}

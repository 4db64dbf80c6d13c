/*
 * Passes a click to EventDispatcher.onViewClick, then hands the popup window and the clicked view
 * to onNotificationClick on the MainActivity instance supplied at construction. Both references
 * are held for as long as the listener lives.
 */
package org.ixnozo.blackboard.android.features.main.activity;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

import org.ixnozo.blackboard.android.ui.widget.CommonPopupWindow.BasePopupWindow;

final class MainItemClickListener implements View.OnClickListener {
  private final BasePopupWindow item;

  private final MainActivity mainActivity;

  MainItemClickListener(MainActivity mainActivity, BasePopupWindow item) {
    this.mainActivity = mainActivity;
    this.item = item;
  }

  @Override
  public void onClick(View view) {
    EventDispatcher.onViewClick(view);
    mainActivity.onNotificationClick(item, view);
  }
}

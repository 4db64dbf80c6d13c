/*
 * Listener for one tab title that reports the click to EventDispatcher and then asks the tab
 * adapter to switch the pager to that tab's fixed index.
 */
package org.ixnozo.blackboard.android.features.message.receipt.activity;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class TabClickListener implements View.OnClickListener {
  private final FeedbackConditionActivity.TabNavigatorAdapter adapter;

  private final int index;

  TabClickListener(FeedbackConditionActivity.TabNavigatorAdapter adapter, int index) {
    this.adapter = adapter;
    this.index = index;
  }

  @Override
  public void onClick(View view) {
    EventDispatcher.onViewClick(view);
    this.adapter.selectPage(this.index, view);
  }
}

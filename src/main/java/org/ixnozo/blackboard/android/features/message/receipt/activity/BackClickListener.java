/*
 * Back-icon click listener that reports the click to EventDispatcher and then calls the activity's
 * onBackClicked, which finishes it.
 */
package org.ixnozo.blackboard.android.features.message.receipt.activity;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class BackClickListener implements View.OnClickListener {
  private final FeedbackConditionActivity activity;

  BackClickListener(FeedbackConditionActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    EventDispatcher.onViewClick(view);
    this.activity.onBackClicked(view);
  }
}

/*
 * Sends clicks on the AM picker's save button to SlipSetUpWorkingTimerFragment.onAmSaveClicked
 * after reporting them to EventDispatcher; the fragment attaches it in bindClickListeners.
 */
package org.ixnozo.blackboard.android.features.chat.fragment;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class SlipSetUpWorkingTimerAmSaveClickListener implements View.OnClickListener {
  private final SlipSetUpWorkingTimerFragment fragment;

  SlipSetUpWorkingTimerAmSaveClickListener(SlipSetUpWorkingTimerFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View view) {
    EventDispatcher.onViewClick(view);
    fragment.onAmSaveClicked(view);
  }
}

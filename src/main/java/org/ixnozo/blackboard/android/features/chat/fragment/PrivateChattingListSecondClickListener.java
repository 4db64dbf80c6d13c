/*
 * Connects a view's click to PrivateChattingListFragment.onAddClick. The fragment reference is
 * final, so one instance serves a single fragment, and the click is reported before the handler
 * runs.
 */
package org.ixnozo.blackboard.android.features.chat.fragment;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

/**
 * Reports the click to EventDispatcher, then calls the fragment's onAddClick.
 */
final class PrivateChattingListSecondClickListener implements View.OnClickListener {
  private final PrivateChattingListFragment fragment;

  PrivateChattingListSecondClickListener(PrivateChattingListFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View view) {
    EventDispatcher.onViewClick(view);
    fragment.onAddClick(view);
  }
}

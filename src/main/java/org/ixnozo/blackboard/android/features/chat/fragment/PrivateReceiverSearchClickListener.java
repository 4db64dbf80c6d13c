/*
 * Connects a view's click to PrivateReceiverSearchFragment.onBackClick. The fragment reference is
 * final, so one instance serves a single fragment, and the click is reported before the handler
 * runs.
 */
package org.ixnozo.blackboard.android.features.chat.fragment;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

/**
 * Reports the click to EventDispatcher, then calls the search fragment's onBackClick.
 */
final class PrivateReceiverSearchClickListener implements View.OnClickListener {
  private final PrivateReceiverSearchFragment fragment;

  PrivateReceiverSearchClickListener(PrivateReceiverSearchFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View view) {
    EventDispatcher.onViewClick(view);
    fragment.onBackClick(view);
  }
}

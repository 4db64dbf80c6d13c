/*
 * Connects a view's click to PrivateChatRoomFragment.onAttachClick. The fragment reference is
 * final, so one instance serves a single fragment, and the click is reported first.
 */
package org.ixnozo.blackboard.android.features.chat.fragment;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

/**
 * Reports the click to EventDispatcher, then calls the fragment's onAttachClick.
 */
final class PrivateChatRoomThirdClickListener implements View.OnClickListener {
  private final PrivateChatRoomFragment fragment;

  PrivateChatRoomThirdClickListener(PrivateChatRoomFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View view) {
    EventDispatcher.onViewClick(view);
    fragment.onAttachClick(view);
  }
}

package org.ixnozo.blackboard.android.features.chat.fragment;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

/**
 * Reports the click to EventDispatcher, then forwards it with the stored position to
 * PrivateChatRoomFragment$10.
 */
final class PrivateChatRoom10ClickListener implements View.OnClickListener {
  private final PrivateChatRoomFragment$10 fragment;

  private final int position;

  PrivateChatRoom10ClickListener(PrivateChatRoomFragment$10 fragment, int position) {
    this.fragment = fragment;
    this.position = position;
  }

  @Override
  public void onClick(View view) {
    EventDispatcher.onViewClick(view);
    fragment.onItemClicked(position, view);
  }
}

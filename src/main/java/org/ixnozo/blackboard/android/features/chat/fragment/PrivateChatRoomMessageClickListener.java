/*
 * Binds one chat message to a view so that clicking it asks PrivateChatRoomFragment to copy that
 * message, after the click has been reported to EventDispatcher.
 */
package org.ixnozo.blackboard.android.features.chat.fragment;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;
import com.ixravel.logic.model.privatechat.PrivateChatMessage;

/**
 * Captures the message at creation time, so each click passes that message to copyMessage.
 */
final class PrivateChatRoomMessageClickListener implements View.OnClickListener {
  private final PrivateChatRoomFragment fragment;

  /**
   * Held by reference for the listener's lifetime; the message copied is whatever this object
   * holds when the click happens.
   */
  private final PrivateChatMessage message;

  PrivateChatRoomMessageClickListener(PrivateChatRoomFragment fragment, PrivateChatMessage message) {
    this.fragment = fragment;
    this.message = message;
  }

  @Override
  public void onClick(View view) {
    EventDispatcher.onViewClick(view);
    fragment.copyMessage(message, view);
  }
}

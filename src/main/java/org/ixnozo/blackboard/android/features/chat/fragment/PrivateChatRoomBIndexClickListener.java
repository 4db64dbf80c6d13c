/*
 * Ties the revoke dialog for one list position in PrivateChatRoomFragment to a view click, with
 * the click reported before the dialog is requested.
 */
package org.ixnozo.blackboard.android.features.chat.fragment;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

/**
 * Reports the click to EventDispatcher, then sends the stored position to showRevokeDialog.
 */
final class PrivateChatRoomBIndexClickListener implements View.OnClickListener {
  private final PrivateChatRoomFragment fragment;

  /**
   * Final and fixed at construction, so a listener must be rebuilt if the item it serves moves to
   * another position.
   */
  private final int position;

  PrivateChatRoomBIndexClickListener(PrivateChatRoomFragment fragment, int position) {
    this.fragment = fragment;
    this.position = position;
  }

  @Override
  public void onClick(View view) {
    EventDispatcher.onViewClick(view);
    fragment.showRevokeDialog(position, view);
  }
}

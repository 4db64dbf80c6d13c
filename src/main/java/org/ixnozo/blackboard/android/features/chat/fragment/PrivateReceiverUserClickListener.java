package org.ixnozo.blackboard.android.features.chat.fragment;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;
import com.ixravel.logic.model.User;

/**
 * Captures the user at creation time and passes it with the clicked view to onUserClick.
 */
final class PrivateReceiverUserClickListener implements View.OnClickListener {
  private final PrivateReceiverFragment fragment;

  private final User user;

  PrivateReceiverUserClickListener(PrivateReceiverFragment fragment, User user) {
    this.fragment = fragment;
    this.user = user;
  }

  @Override
  public void onClick(View view) {
    EventDispatcher.onViewClick(view);
    fragment.onUserClick(user, view);
  }
}

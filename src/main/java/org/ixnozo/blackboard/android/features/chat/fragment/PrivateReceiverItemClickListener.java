/*
 * Routes a click on a receiver list group to PrivateReceiverFragment.onGroupExpandToggle, passing
 * the row holder and the expanded flag captured at creation; the flag is final, so every click
 * passes that same captured value.
 */
package org.ixnozo.blackboard.android.features.chat.fragment;

import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;
import com.ixravel.hunter.library.event.EventDispatcher;

final class PrivateReceiverItemClickListener implements View.OnClickListener {
  private final PrivateReceiverFragment fragment;

  private final BaseViewHolder holder;

  private final boolean expanded;

  PrivateReceiverItemClickListener(PrivateReceiverFragment fragment, BaseViewHolder holder,
      boolean expanded) {
    this.fragment = fragment;
    this.holder = holder;
    this.expanded = expanded;
  }

  @Override
  public void onClick(View view) {
    EventDispatcher.onViewClick(view);
    fragment.onGroupExpandToggle(holder, expanded, view);
  }
}

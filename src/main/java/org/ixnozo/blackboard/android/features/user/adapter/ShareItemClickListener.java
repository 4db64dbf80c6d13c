/*
 * Carries one grid position to ShareGridAdapter.onShareItemClick when its cell is clicked, after
 * first passing the view to EventDispatcher.onViewClick.
 */
package org.ixnozo.blackboard.android.features.user.adapter;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class ShareItemClickListener implements View.OnClickListener {
  private final ShareGridAdapter adapter;

  /**
   * Fixed when the cell is bound; the adapter uses it to index its title, icon and platform
   * arrays.
   */
  private final int position;

  ShareItemClickListener(ShareGridAdapter adapter, int position) {
    this.adapter = adapter;
    this.position = position;
  }

  @Override public void onClick(View view) {
    EventDispatcher.onViewClick(view);
    adapter.onShareItemClick(position, view);
  }
}

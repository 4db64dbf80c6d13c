/*
 * Forwards a click to LoadingActivity.onStartupClick, passing the file path fixed at construction
 * and the clicked view, after first passing the view to EventDispatcher.onViewClick.
 */
package org.ixnozo.blackboard.android.features.main.activity;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class LoadingClickListener implements View.OnClickListener {
  private final LoadingActivity loadingActivity;

  private final String filePath;

  LoadingClickListener(LoadingActivity loadingActivity, String filePath) {
    this.loadingActivity = loadingActivity;
    this.filePath = filePath;
  }

  @Override
  public void onClick(View view) {
    EventDispatcher.onViewClick(view);
    loadingActivity.onStartupClick(filePath, view);
  }
}

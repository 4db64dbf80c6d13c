/*
 * Click listener that first reports the clicked view to EventDispatcher and then hands the same
 * view to the BlankFillView it was built with, through dispatchClick.
 */
package org.ixnozo.blackboard.android.features.message.survey.widget;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class BlankFillClickListener implements View.OnClickListener {

  private final BlankFillView blankFillView;

  BlankFillClickListener(BlankFillView blankFillView) {
    this.blankFillView = blankFillView;
  }

  @Override
  public void onClick(View viewClicked) {
    EventDispatcher.onViewClick(viewClicked);

    blankFillView.dispatchClick(viewClicked);
  }
}

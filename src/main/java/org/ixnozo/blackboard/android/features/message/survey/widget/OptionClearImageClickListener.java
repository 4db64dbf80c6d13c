/*
 * Click listener that reports the click to EventDispatcher and then calls onClearImageClick on its
 * OptionView. OptionView attaches it to its btn_del view.
 */
package org.ixnozo.blackboard.android.features.message.survey.widget;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class OptionClearImageClickListener implements View.OnClickListener {

  private final OptionView optionView;

  OptionClearImageClickListener(OptionView optionView) {
    this.optionView = optionView;
  }

  @Override
  public void onClick(View viewClicked) {
    EventDispatcher.onViewClick(viewClicked);

    optionView.onClearImageClick(viewClicked);
  }
}

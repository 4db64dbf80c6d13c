/*
 * Click listener that reports the click to EventDispatcher and then calls onImageClick on its
 * OptionView. OptionView attaches it to the option's image view.
 */
package org.ixnozo.blackboard.android.features.message.survey.widget;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class OptionImageClickListener implements View.OnClickListener {

  private final OptionView optionView;

  OptionImageClickListener(OptionView optionView) {
    this.optionView = optionView;
  }

  @Override
  public void onClick(View viewClicked) {
    EventDispatcher.onViewClick(viewClicked);

    optionView.onImageClick(viewClicked);
  }
}

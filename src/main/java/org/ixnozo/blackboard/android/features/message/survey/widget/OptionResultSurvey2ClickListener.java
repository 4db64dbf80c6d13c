/*
 * Click listener that reports the clicked view to EventDispatcher and then passes that same view
 * to openImage on the OptionResultSurvey2View it was constructed with.
 */
package org.ixnozo.blackboard.android.features.message.survey.widget;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class OptionResultSurvey2ClickListener implements View.OnClickListener {

  private final OptionResultSurvey2View optionResultSurvey2View;

  OptionResultSurvey2ClickListener(OptionResultSurvey2View optionResultSurvey2View) {
    this.optionResultSurvey2View = optionResultSurvey2View;
  }

  @Override
  public void onClick(View viewClicked) {
    EventDispatcher.onViewClick(viewClicked);

    optionResultSurvey2View.openImage(viewClicked);
  }
}

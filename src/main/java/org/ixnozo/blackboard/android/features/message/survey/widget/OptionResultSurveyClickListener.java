/*
 * Click listener that reports the clicked view to EventDispatcher and then passes that same view
 * to openImage on the OptionResultSurveyView it was constructed with.
 */
package org.ixnozo.blackboard.android.features.message.survey.widget;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class OptionResultSurveyClickListener implements View.OnClickListener {

  private final OptionResultSurveyView optionResultSurveyView;

  OptionResultSurveyClickListener(OptionResultSurveyView optionResultSurveyView) {
    this.optionResultSurveyView = optionResultSurveyView;
  }

  @Override
  public void onClick(View viewClicked) {
    EventDispatcher.onViewClick(viewClicked);

    optionResultSurveyView.openImage(viewClicked);
  }
}

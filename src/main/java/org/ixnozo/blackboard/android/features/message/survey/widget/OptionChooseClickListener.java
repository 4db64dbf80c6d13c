/*
 * Click listener that reports the clicked view to EventDispatcher and then asks the
 * OptionChooseView to preview an image. The image is fixed when the listener is built, so each
 * image needs its own listener.
 */
package org.ixnozo.blackboard.android.features.message.survey.widget;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;
import com.ixravel.logic.model.Image;

final class OptionChooseClickListener implements View.OnClickListener {

  private final OptionChooseView optionChooseView;
  private final Image image;

  OptionChooseClickListener(OptionChooseView optionChooseView, Image image) {
    this.optionChooseView = optionChooseView;
    this.image = image;
  }

  @Override
  public void onClick(View viewClicked) {
    EventDispatcher.onViewClick(viewClicked);

    optionChooseView.previewImage(image, viewClicked);
  }
}

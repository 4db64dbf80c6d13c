/*
 * MessageView extended for oral calculation exercises. It shows the question set with its
 * deadline, a timed result, a title and a list of images, and it can switch calculation input on
 * or off.
 */
package org.ixnozo.blackboard.android.features.message.common.mvp.a;

import com.ixravel.logic.model.oralcalculation.OralCalculation;

import java.util.List;

import org.ixnozo.blackboard.android.model.OralImage;

public interface OralCalculationView extends MessageView {
    void showCalculationResult(long from, long to, int time, long started);

    void showCalculation(OralCalculation result, long deadline);

    void showCalculationTitle(String title);

    void setCalculationEnabled(boolean enabled);

    void showOralImages(List<OralImage> images, boolean requestFocus);
}

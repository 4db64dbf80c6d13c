/*
 * Callback that is handed a Bitmap to show, a ResultView to show, and an onFinished signal.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.ui.callback;

import android.graphics.Bitmap;

import com.ixravel.logic.model.oralcalculation.ResultView;

public interface ResultListener2 {
	void showBitmap(Bitmap bitmap);

	void showResult(ResultView resultView);

	void onFinished();
}

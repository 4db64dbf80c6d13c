/*
 * Callback for a result screen. Three methods deliver loaded result info, a user's result detail
 * and an OralCalculation, and three report that a loading cycle started, finished or failed.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.callback;

import com.ixravel.logic.http.response.ResultInfoResponse;
import com.ixravel.logic.http.response.UserResultDetailResponse;
import com.ixravel.logic.model.oralcalculation.OralCalculation;

/**
 * 口算结果View
 */
public interface OralCalculationResultView
{

    void onResultInfoLoaded(ResultInfoResponse response);

    void onUserResultDetailLoaded(UserResultDetailResponse response);

    void onOralCalculationLoaded(OralCalculation data);

    void onLoadingStarted();

    void onLoadingFinished();

    void onLoadingFailed();

}

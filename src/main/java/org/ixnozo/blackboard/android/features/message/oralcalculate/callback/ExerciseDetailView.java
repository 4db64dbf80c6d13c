/*
 * Callback for a screen that receives two loaded responses: an exercise's detail and an oral
 * calculation period's detail.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.callback;

import com.ixravel.logic.http.response.ExerciseDetailResponse;
import com.ixravel.logic.http.response.OralCalculationPeriodDetailResponse;

/**
 * 练习详情
 */
public interface ExerciseDetailView
{

    void onExerciseDetailLoaded(ExerciseDetailResponse response);

    void onPeriodDetailLoaded(OralCalculationPeriodDetailResponse response);
}

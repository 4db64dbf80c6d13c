/*
 * Loads, for a message id, the period calendar and the exercise detail through
 * OralCalculationFacade and passes each non-null response to the ExerciseDetailView. The two loads
 * are independent and each subscription is registered with addDisposable. Neither listener
 * overrides onError, so on failure the view receives no callback and only the base listener's
 * handling runs.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.presenter

import com.ixravel.core.observable.ValueListener.ValueListenerBase
import com.ixravel.logic.facade.OralCalculationFacade
import com.ixravel.logic.http.response.ExerciseDetailResponse
import com.ixravel.logic.http.response.OralCalculationPeriodDetailResponse
import org.ixnozo.blackboard.android.features.message.oralcalculate.callback.ExerciseDetailView
import org.ixnozo.blackboard.android.mvp.BasePresenter

/**
 * 获取练习详情
 */
class OralCalculationPeriodPresenter(private val view: ExerciseDetailView) : BasePresenter<ExerciseDetailView>(view) {
    fun loadPeriodDetail(messageId: String) {
        addDisposable(OralCalculationFacade.getInstance().loadPeriodCalendar(messageId)
                .subscribe(object : ValueListenerBase<OralCalculationPeriodDetailResponse>() {
                    override fun onValue(value: OralCalculationPeriodDetailResponse?) {
                        onPeriodDetailResponse(value as OralCalculationPeriodDetailResponse?)
                    }

                    fun onPeriodDetailResponse(response: OralCalculationPeriodDetailResponse?) {
                        // A null response is ignored, so the view may simply never get
                        // onPeriodDetailLoaded.
                        response?.let {
                            view.onPeriodDetailLoaded(it)
                        }
                    }
                }))

    }

    fun loadExerciseDetail(messageId: String) {
        // The message id is passed where the facade method takes the exercise id in
        // ExerciseResultPresenter.
        addDisposable(OralCalculationFacade.getInstance().loadExerciseDetail(messageId)
                .subscribe(object : ValueListenerBase<ExerciseDetailResponse>() {
                    override fun onValue(value: ExerciseDetailResponse?) {
                        onExerciseDetailResponse(value as ExerciseDetailResponse?)
                    }

                    fun onExerciseDetailResponse(response: ExerciseDetailResponse?) {
                        response?.let {
                            // The whole response is forwarded, not just its exerciseDetailView
                            // field.
                            view.onExerciseDetailLoaded(it)
                        }
                    }
                }))
    }
}

/*
 * Fetches three kinds of exercise data by exercise id through OralCalculationFacade and passes the
 * non-null results to the OralCalculationResultView. Each load method subscribes an anonymous
 * ValueListenerBase and registers the subscription through addDisposable. Success calls reach the
 * view only when the response, or the nested field it needs, is not null. The three loads share no
 * state and can be called in any order.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.presenter

import com.ixravel.core.observable.ValueListener.ValueListenerBase
import com.ixravel.logic.facade.OralCalculationFacade
import com.ixravel.logic.http.response.ExerciseDetailResponse
import com.ixravel.logic.http.response.ResultInfoResponse
import com.ixravel.logic.http.response.UserResultDetailResponse
import org.ixnozo.blackboard.android.features.message.oralcalculate.callback.OralCalculationResultView
import org.ixnozo.blackboard.android.mvp.BasePresenter

/**
 * 口算订正
 */
class ExerciseResultPresenter(private val view: OralCalculationResultView) : BasePresenter<OralCalculationResultView>(view) {
    fun loadExercise(exerciseId :String) {
        // The facade call's subscription result is handed to addDisposable rather than kept in a
        // field, so nothing here cancels it directly.
        addDisposable(OralCalculationFacade.getInstance().loadExerciseDetail(exerciseId)
                .subscribe(object : ValueListenerBase<ExerciseDetailResponse>() {
                    override fun onValue(value: ExerciseDetailResponse?) {
                        // The cast matches the declared parameter type, so it only forwards the
                        // value unchanged.
                        onExerciseDetailResponse(value as ExerciseDetailResponse?)
                    }
                    fun onExerciseDetailResponse(response:ExerciseDetailResponse?){
                        // A null response, or a response whose exerciseDetailView is null, ends
                        // here with no view call, so the view hears nothing for that case.
                        response?.let {
//                            根据exerciseDetailView获取
                            it.exerciseDetailView?.let {
                                view.onOralCalculationLoaded(it)
                            }
                        }
                    }

                    // On failure this calls onLoadingFailed, so the view gets an error signal
                    // from this listener.
                    override fun onError(t: Throwable) {
                        // The base listener's error handling runs first, then the view is told.
                        super.onError(t)
                        view.onLoadingFailed()
                    }
                }))
    }

    // 获取用户批对结果
    fun loadUserResult(exerciseId: String) {
        addDisposable(OralCalculationFacade.getInstance().loadUserResultDetail(exerciseId)
                .subscribe(object : ValueListenerBase<UserResultDetailResponse>() {
                    override fun onValue(value: UserResultDetailResponse?) {
                        onUserResultDetailResponse(value as UserResultDetailResponse?)
                    }

                    fun onUserResultDetailResponse(response:UserResultDetailResponse?){
                        response?.let {
                            view.onUserResultDetailLoaded(it)
                        }
                    }

                    // Same error path as loadExercise: base handling, then onLoadingFailed.
                    override fun onError(t: Throwable) {
                        super.onError(t)
                        view?.onLoadingFailed()
                    }
                }))
    }

    //批对结果
    fun loadResultInfo(exerciseId: String) {
        addDisposable(OralCalculationFacade.getInstance().loadResultInfo(exerciseId)
                .subscribe(object : ValueListenerBase<ResultInfoResponse>() {
                    override fun onValue(value: ResultInfoResponse?) {
                        onResultInfoResponse(value as ResultInfoResponse?)
                    }

                    fun onResultInfoResponse(response:ResultInfoResponse?){
                        response?.let {
                            view?.onResultInfoLoaded(it)
                        }
                    }

                    // Unlike the other two loads, an error here calls onLoadingFinished, not
                    // onLoadingFailed, so the view gets an end-of-loading signal and not a failure
                    // one.
                    override fun onError(t: Throwable) {
                        super.onError(t)
                        view?.onLoadingFinished()
                    }

                }))
    }
}

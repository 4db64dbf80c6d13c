/*
 * Serves an optional ResultListener2 in two ways: it loads a bitmap from a URL through
 * ImageLoaderUtils with a Glide SimpleTarget, and it joins an exercise with an image id to fetch a
 * ResultView. Because the view may be null, every view call is a safe call, and with a null view
 * both requests still run but nothing is shown. Only the ResultView request is registered with
 * addDisposable; the image load is not.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.presenter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.ixravel.core.observable.ValueListener.ValueListenerBase
import com.ixravel.logic.facade.OralCalculationFacade
import com.ixravel.logic.model.oralcalculation.ResultView
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.oralcalculate.ui.callback.ResultListener2
import org.ixnozo.blackboard.android.mvp.BasePresenter
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils

/**
 * 加载图片
 */
class OralCalculationImagePresenter(private val view: ResultListener2?) : BasePresenter<ResultListener2>(view) {

    fun loadImage(context: Context, url: String) {
        ImageLoaderUtils.loadBitmap(context, url, R.drawable.img_party_logo, object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
            ) {
                // On success the decoded bitmap goes straight to the view.
                view?.showBitmap(resource)
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                super.onLoadFailed(errorDrawable)
                // A failed load ends with onFinished, and showBitmap is never called.
                view?.onFinished()
            }

        })
    }

    fun loadResultView(exerciseId: String , imgId: String){
        // No onError override here, so a failure is left to ValueListenerBase and the view gets no
        // callback.
        addDisposable(OralCalculationFacade.getInstance().joinExercise(exerciseId ,imgId)
                .subscribe(object : ValueListenerBase<ResultView>() {
                    override fun onValue(value: ResultView?) {
                        onResultView(value as ResultView?)
                    }

                    fun onResultView(resultView: ResultView?) {
                        // A null ResultView is dropped without telling the view.
                        if (resultView != null) {
                            view?.showResult(resultView)
                        }
                    }
                }))
    }
}

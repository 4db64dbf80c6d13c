/*
 * Turns a captured image into an oral-calculation recognition result for an optional
 * RecognitionListener. recognizeBitmap saves the bitmap on an io thread, stores the saved file's
 * path in imagePath, compresses it, and then on the main thread hands the compressed path to
 * recognizeImagePath. recognizeImagePath sends that path and the extra value to the facade's
 * recognizePicture and reports success or failure to the view. imagePath is the only shared state:
 * recognizeBitmap writes it and the recognition callbacks read it to delete the saved file.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.presenter

import android.graphics.Bitmap
import com.ixravel.core.network.WithProgress
import com.ixravel.core.observable.ValueListener.ValueListenerBase
import com.ixravel.logic.facade.OralCalculationFacade
import com.ixravel.logic.http.response.OralCalculationRecognitionResponse
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import org.ixnozo.blackboard.android.features.message.oralcalculate.support.ImageUtils
import org.ixnozo.blackboard.android.features.message.oralcalculate.ui.callback.RecognitionListener
import org.ixnozo.blackboard.android.mvp.BasePresenter
import org.ixnozo.blackboard.android.utils.BlackboardFileUtils

/**
 * 口算识别
 */
class OralCalculationRecognizePresenter(private val view: RecognitionListener?) : BasePresenter<RecognitionListener>(view) {

    /**
     * Stays null until recognizeBitmap has saved a bitmap, and after that keeps the last saved
     * path, so a direct recognizeImagePath call may delete a file from an earlier bitmap.
     */
    private var imagePath: String? = null

    fun recognizeImagePath(path: String, extra: String?) {
        // 图片识别
        addDisposable(OralCalculationFacade.getInstance().recognizePicture(path, extra)
                .subscribe(object : ValueListenerBase<WithProgress<OralCalculationRecognitionResponse>>() {
                    override fun onValue(value: WithProgress<OralCalculationRecognitionResponse>?) {

                        onRecognized(value as WithProgress<OralCalculationRecognitionResponse>?)
                    }

                    // Emissions whose data is null are skipped entirely, with no view call and no
                    // file deletion.
                    fun onRecognized(progress: WithProgress<OralCalculationRecognitionResponse>?) {

                        progress?.let {
                            it.data?.let {
                                // State 0 means a successful recognition; any other state ends
                                // loading with the camera controls back and reports failure.
                                when (it.state) {
                                    0 -> {
                                        view?.setLoading(false)
                                        // The path argument, the compressed one when called from
                                        // recognizeBitmap, is attached to the result before the
                                        // view sees it.
                                        it.setLocalPath(path)
                                        view?.onRecognitionResponse(it)
                                    }
                                    else -> {
                                        view?.setLoading(true)
                                        view?.onRecognitionFailed()
                                    }
                                }
                                // Runs after either branch, so the saved file is removed whether
                                // recognition succeeded or not; it deletes imagePath, not the path
                                // argument.
                                imagePath?.let {
                                    BlackboardFileUtils.getInstance().deleteFileByPath((it))
                                }
                            }
                        }
                    }

                    override fun onError(t: Throwable) {
                        super.onError(t)
                        // On error loading is set to true and failure is reported, the same as a
                        // non-zero state.
                        view?.setLoading(true)
                        view?.onRecognitionFailed()
                        // The saved file is deleted on error too, matching the data path.
                        imagePath?.let {
                            BlackboardFileUtils.getInstance().deleteFileByPath((it))
                        }
                    }
                }))

    }

    //    bitmap 保存压缩后调用识别接口
    fun recognizeBitmap(bitmap: Bitmap, extra: String?) {
        addDisposable(Observable.just(bitmap)
                .map(Function<Bitmap, String> {
                    // Inside this lambda the local imagePath shadows the field; it comes from
                    // saving the captured bitmap parameter under a freshly generated name.
                    val imagePath = ImageUtils.saveBitmap2(bitmap, ImageUtils.generateImageName(), 100).path
                    // this refers to the presenter, so the field is set on the io thread before
                    // compression.
                    this.imagePath = imagePath
                    ImageUtils.compressImage(imagePath)
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { path -> recognizeImagePath(path, extra) }, Consumer<Throwable> {
                    // A save or compress failure reports failure like a recognition error but
                    // deletes no file.
                    view?.setLoading(true)
                    view?.onRecognitionFailed()
                }))
    }
}

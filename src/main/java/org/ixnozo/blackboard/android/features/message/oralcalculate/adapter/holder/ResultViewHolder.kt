/*
 * Shows a correction result: the page image loads into iv_bg_image, and CorrectionResultView draws
 * question results over it. bind builds a ZoomController over the center and content views. Taps
 * reach resultView.onTouchHit through ResultCallbackAdapter. The image load is handed to
 * ResultImageTarget. After the bitmap arrives, the result view receives the source pixel size,
 * then the displayed size once the view has laid out, and only then the question data. A zero size
 * or a failed load shows a toast instead.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.adapter.holder

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.chad.library.adapter.base.BaseViewHolder
import com.common.module.view.ToastUtils
import com.ixravel.logic.model.oralcalculation.ResultJoinItem
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.oralcalculate.binder.TapListener
import org.ixnozo.blackboard.android.features.message.oralcalculate.binder.ZoomController
import org.ixnozo.blackboard.android.features.message.oralcalculate.support.ImageUtils
import org.ixnozo.blackboard.android.features.message.oralcalculate.widget.CorrectionResultView
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils

class ResultViewHolder(itemView: View) : BaseViewHolder(itemView) {

    fun bind(item: ResultJoinItem) {
        val center = itemView.findViewById<RelativeLayout>(R.id.center_view)
        val zoomView = itemView.findViewById<View>(R.id.share_image_content)
        val imageView = itemView.findViewById<ImageView>(R.id.iv_bg_image)
        val resultView = itemView.findViewById<CorrectionResultView>(R.id.result_view)

        // A new controller is built on each bind, and fitting the content to the view is enabled.
        val zoomController = ZoomController.create(itemView.context, center, zoomView, imageView, ResultCallbackAdapter(resultView))
        zoomController.setFitEnabled(true)

        ImageLoaderUtils.loadBitmap(itemView.context, item.imageUrl, R.drawable.img_party_logo, ResultImageTarget(imageView, resultView, item))
    }

    internal class ResultCallbackAdapter(private val resultView: CorrectionResultView) : TapListener {
        override fun onTap(v: Float, v1: Float, ex: Float, ey: Float, ev: Float, ov: Float, zoom: Float) {
            // The parameters are reordered: ex, ey, ev, ov and zoom go first, and the tap's v and
            // v1 go last.
            resultView.onTouchHit(ex, ey, ev, ov, zoom, v, v1)
        }
    }

    internal class ResultImageTarget(private val imageView: ImageView, private val resultView: CorrectionResultView, private val item: ResultJoinItem) : SimpleTarget<Bitmap>() {

        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            imageView.setImageBitmap(resource)

            // The item's own image dimensions are set before the post, so they are in place when
            // the displayed size arrives.
            resultView.setViewPx(item.imageWidth, item.imageHeight)
            // Posted to the view's queue so the measurement runs after the new bitmap has been
            // laid out.
            imageView.post {
                val imgSize = ImageUtils.getImageSize(imageView)
                // The data is set only when the size array is non-empty and its first two entries
                // are non-zero. setViewOriginalPoint must come before setDataResult.
                if (imgSize.isNotEmpty() && imgSize[0] != 0 && imgSize[1] != 0) {
                    resultView.setViewOriginalPoint(imgSize)
                    resultView.setDataResult(item.questionImgs)
                } else {
                    ToastUtils.show(R.string.image_load_failure)
                }
            }


        }

        override fun onLoadFailed(errorDrawable: Drawable?) {
            super.onLoadFailed(errorDrawable)
            ToastUtils.show(R.string.image_load_failure)
        }
    }

}

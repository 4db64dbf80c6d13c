/*
 * Shows a decoded image as a toast near the top of the screen and does nothing while the app is in
 * the background. The public show takes its context from Starter.getContext() and passes it to
 * showImageToast. That method inflates the layout, resizes the image view from dp when a size is
 * given, decodes the bytes, and displays them through one ToastWrapper shared by all calls.
 */
package org.ixnozo.blackboard.android.features.xp.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.Toast
import com.common.module.a.ForegroundTracker
import com.common.module.view.toast.ToastWrapper
import com.ixravel.coremedia.core.Starter
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.utils.ContentUtils

class ImageToast {
    companion object {

        /**
         * Created with the context of the first call that reaches it; later calls reuse it and
         * only swap its view, gravity and duration.
         */
        private var toast: ToastWrapper? = null

        private val isInBackground: Boolean
            get() = ForegroundTracker.getInstance().isBackground

        private fun showImageToast(context: Context, bs: ByteArray, duration: Int, width: Int, height: Int) {
            if (isInBackground) {
                return
            }
            val view = LayoutInflater.from(context).inflate(R.layout.image_toast, null)
            val image = view.findViewById(R.id.imageView) as ImageView

            // Both values must be positive to take effect; width 100 with height 0 leaves the
            // layout's own size unchanged.
            if (width > 0 && height > 0) {
                val imageParam = image.layoutParams
                imageParam.width = ContentUtils.dpToPx(width.toFloat())
                imageParam.height = ContentUtils.dpToPx(height.toFloat())
            }
            // decodeByteArray returns null for bytes it cannot decode, in which case no toast is
            // shown.
            val bitmap: Bitmap = BitmapFactory.decodeByteArray(bs, 0, bs.size) ?: return

            image.setImageBitmap(bitmap)

            if (toast == null) {
                toast = ToastWrapper(context, Toast(context))
            }
            toast?.let {
                it.setView(view)
                // The offset from the top is one sixth of the screen height, so a 1920px screen
                // places the toast 320px down.
                it.setGravity(Gravity.TOP, 0, ContentUtils.getScreenHeight() / 6)
                it.setDuration(duration)
                it.show()
            }

        }

        /**
         * 在屏幕上方显示图片 Toast，应用在后台时不显示
         */
        fun show(imageBytes: ByteArray, duration: Int, width: Int, height: Int) {
            val context: Context = Starter.getContext()
            showImageToast(context, imageBytes, duration, width, height)
        }
    }
}

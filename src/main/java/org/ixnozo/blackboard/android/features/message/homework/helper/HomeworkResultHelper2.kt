/*
 * Builds two UI pieces for homework result screens: square star icons for a horizontal
 * LinearLayout row, and a small "more" popup placed near an anchor view. The popup's items report
 * back through the caller's ImageViewCallback. The excellent item calls onImageStart, the marking
 * item calls onImageFailed, and the evaluation item calls onImageLoaded. Each item's label and
 * icon come from the flags on the given HomeworkResult, read when the popup is built.
 */
package org.ixnozo.blackboard.android.features.message.homework.helper

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.GravityCompat

import com.common.module.region.DensityUtils
import com.common.module.skin.SkinResources
import com.ixravel.logic.facade.ClassroomUserFacade
import com.ixravel.logic.model.HomeworkResult
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.homework.callback.ImageViewCallback
import org.ixnozo.blackboard.android.ui.widget.dialog.BasePopupWindow

object HomeworkResultHelper2 {

    /**
     * Returns an ImageView that is width by width in size (16dp by default) and shows the star
     * icon. Every star except the first gets a left margin (4dp by default), so a row has even
     * gaps and no leading gap. For example, three stars at the defaults span 3*16 + 2*4 = 56dp.
     */
    @JvmStatic
    fun createStarView(context: Context, first: Boolean = false, width: Int = DensityUtils.dp(context, 16f),
                       margin: Int = DensityUtils.dp(context, 4f)): ImageView {
        return ImageView(context)
                .apply {
                    setImageDrawable(SkinResources.getProvider().getDrawable2(R.drawable.icon_14px_star))

                    // the layout params are built here and attached to the view
                    layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                            .apply {
                                this.width = width
                                this.height = width

                                // Only the first star in a row should pass first = true.
                                if (!first) {
                                    leftMargin = margin
                                }
                            }
                }
    }

    /**
     * 更多弹窗  精彩和标记
     */
    @JvmStatic
    fun showResultMorePopup(activity: Activity, anchorView: View, offsetX: Float, offsetY: Float, homeworkResult: HomeworkResult, type: Int, listener: ImageViewCallback) {
        // The popup is built and shown from a runnable posted to the anchor. getLocationOnScreen
        // at the end therefore reads the anchor's position at that later time, not at call time.
        anchorView.post {
            val content = View.inflate(activity, R.layout.view_homework_result_more_pop, null)

            // The evaluation item is swapped for the marking item only when type is 2 and the user
            // has no rank access for the result's classroom. In every other case the layout's own
            // visibilities stay as they are.
            if (!ClassroomUserFacade.getInstance().hasRankAccess(homeworkResult.classroomId) && type == 2) {
                content.findViewById<View>(R.id.tv_evaluation).visibility = View.GONE
                content.findViewById<View>(R.id.tv_marking).visibility = View.VISIBLE
            }

            // The popup has a fixed size of 120 by 88 in DensityUtils.dp units. It is focusable
            // and outside-touchable.
            val pop = BasePopupWindow.Builder(activity)
                    .setFocusable(true)
                    .setOutsideTouchable(true)
                    .setWidth(DensityUtils.dp(activity, 120f))
                    .setHeight(DensityUtils.dp(activity, 88f))
                    .build<BasePopupWindow>()

            pop.setContentView(content)

            val excellent = content.findViewById<TextView>(R.id.tv_highQuality)
            // When the result is already high quality, the item shows the cancel text and the
            // selected icon. Otherwise it shows the set text and the plain icon.
            excellent.text = activity.resources.getString(if (homeworkResult.isHighQuality) R.string.homework_cancel_excellent else R.string.homework_set_excellent)
            val drawable: Drawable? = SkinResources.getProvider().getDrawable2(if (homeworkResult.isHighQuality) R.drawable.icon_20px_excellent_selected else R.drawable.icon_20px_excellent)
            // setCompoundDrawables uses the drawable's current bounds, so they are set here from
            // its minimum size. The !! throws if the provider returns no drawable.
            drawable!!.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            excellent.setCompoundDrawables(drawable, null, null, null)
            // The listener runs before the popup is dismissed.
            excellent.setOnClickListener {
                listener.onImageStart()
                pop.dismiss()
            }

            val marking = content.findViewById<TextView>(R.id.tv_marking)
            marking.setOnClickListener {
                listener.onImageFailed()
                pop.dismiss()
            }

            val evaluation = content.findViewById<TextView>(R.id.tv_evaluation)
            val drawable3: Drawable? =
                SkinResources.getProvider().getDrawable2(
                    if (homeworkResult.isPraise)
                        R.drawable.icon_20px_pressed
                    else
                        R.drawable.icon_20px_bulb
                )

            // drawable3 takes its bounds from the excellent icon (drawable), not from itself, so
            // both icons occupy the same box.
            drawable3!!.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            evaluation.setCompoundDrawables(drawable3, null, null, null)
            // In this item the popup is dismissed first, and then the listener receives a new
            // ImageView that is not attached to anything.
            evaluation.setOnClickListener {
                pop.dismiss()
                listener.onImageLoaded(
                    ImageView(activity)
                )
            }
            // The offsets go through the same DensityUtils.dp as the popup size and are added to
            // the anchor's screen coordinates. START|TOP gravity measures the result from the
            // top-left.
            val coordinates = IntArray(2)
            anchorView.getLocationOnScreen(coordinates)
            pop.showAtLocation(
                anchorView, GravityCompat.START or Gravity.TOP,
                coordinates[0] + DensityUtils.dp(activity, offsetX),
                coordinates[1] + DensityUtils.dp(activity, offsetY)
            )
        }
    }
}

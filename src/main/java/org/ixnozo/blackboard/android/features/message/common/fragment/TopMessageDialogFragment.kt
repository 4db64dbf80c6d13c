/*
 * Shows a full-screen transparent overlay that highlights a horizontal band of the screen and
 * places guide text either below or above it. Callers set topMargin, guideHeight, contentText and
 * topContentVisible before the view is created, because configureGuide reads them in
 * onViewCreated. configureGuide sets the highlight rectangle and picks which content block is
 * visible. After the first layout pass, refreshContent positions that block using measured
 * heights. Tapping the root dismisses the overlay.
 */
package org.ixnozo.blackboard.android.features.message.common.fragment

import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Display
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import com.common.module.facade.base.ui.BaseDialogFragment
import kotlinx.android.synthetic.main.dialog_top_message_guide.*
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.MainApplication

class TopMessageDialogFragment : BaseDialogFragment() {

    /**
     * Default band height, read from application resources when the fragment is constructed;
     * setGuideHeight overrides it in pixels.
     */
    private var guideHeight: Float = MainApplication.getAppInstance().resources.getDimension(R.dimen.space_large_56)

    private var topMargin: Int = 0

    private var contentText: String = ""

    /**
     * True shows topContentLl above the band; false shows contentLl below it.
     */
    private var topContentVisible = false

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            val wlp = attributes
            wlp.let {
                // The window fills the screen with no dim and a transparent background, so only
                // rootFl's own drawing covers the screen.
                it.gravity = Gravity.BOTTOM
                it.width = WindowManager.LayoutParams.MATCH_PARENT
                it.height = WindowManager.LayoutParams.MATCH_PARENT
                it.dimAmount = 0f
            }
            attributes = wlp
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, savedInstanceState: Bundle?): View {
        val dialog = this.dialog
        // A window feature must be requested before content is set, which is why this happens here
        // before inflation.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(R.layout.dialog_top_message_guide, group, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        configureGuide(view)

        rootFl.setOnClickListener {
            dismiss()
        }

        // 布局完成后再根据测量的高度调整内容位置
        rootFl.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The listener is removed first so positioning runs once, after measured heights
                // are available.
                rootFl.getViewTreeObserver().removeOnGlobalLayoutListener(this)
                refreshContent()
            }
        })
    }

    private fun configureGuide(view: View) {
        val widthMargin = resources.getDimension(R.dimen.space_small_8)
        val size = Point()//Point是表示一个二维坐标系统中千变万化的数据对。
        val wm = view.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager//得到WindowManager对象
        val disp: Display = wm.defaultDisplay//得到Dispaly对象
        disp.getSize(size)//得到屏幕宽高并赋值给size
        // The band spans the screen width minus space_small_8 on each side, from topMargin down to
        // topMargin + guideHeight. For example, width 1080, inset 16, topMargin 400 and height 112
        // give the rect (16, 400, 1064, 512).
        rootFl.setGuideRectF(
            widthMargin, topMargin.toFloat(), size.x - widthMargin, topMargin + guideHeight
        )
        contentLl.visibility = if (topContentVisible) View.GONE else View.VISIBLE
        topContentLl.visibility = if (topContentVisible) View.VISIBLE else View.GONE
        topContentTv.text = contentText
    }

    private fun refreshContent() {
        // contentLl starts at topMargin with a top spacer as tall as the band, so its text sits
        // just below the band.
        if (contentLl.visibility == View.VISIBLE) {
            val guideLlLayoutParams = contentLl.layoutParams as FrameLayout.LayoutParams
            guideLlLayoutParams.setMargins(0, topMargin, 0, 0)
            contentLl.layoutParams = guideLlLayoutParams

            val topContentLayoutParam = contentTopView.layoutParams
            topContentLayoutParam.height = guideHeight.toInt()
            contentTopView.layoutParams = topContentLayoutParam


            contentTv.text = contentText
        } else if (topContentLl.visibility == View.VISIBLE) {
            val guideLlLayoutParams =
                topContentLl.layoutParams as FrameLayout.LayoutParams

            // topContentLl is lifted above the band by setting its top margin to topMargin minus
            // the text height, line height and space_small_8. For example, 600 − 80 − 4 − 16 gives
            // 500 px, truncated by toInt(). Its top spacer again matches the band height.
            val topMessageContentTvHeight = topContentTv.measuredHeight
            val lineHeight = topContentLineView.measuredHeight
            guideLlLayoutParams.setMargins(
                0, (topMargin - topMessageContentTvHeight - lineHeight - resources.getDimension(R.dimen.space_small_8)).toInt(), 0, 0
            )
            topContentLl.layoutParams = guideLlLayoutParams

            val topContentLayoutParam = topContentTopView.layoutParams
            topContentLayoutParam.height = guideHeight.toInt()
            topContentTopView.layoutParams = topContentLayoutParam


            topContentTv.text = contentText
        }
    }


    /**
     * Values are in pixels, and the setters only take effect if called before onViewCreated.
     */
    fun setTopMargin(m: Int) {
        topMargin = m
    }

    fun setGuideHeight(i: Int) {
        this.guideHeight = i.toFloat()
    }

    fun setContentText(text: String) {
        contentText = text
    }

    fun setTopContentVisible(p: Boolean) {
        this.topContentVisible = p
    }

    companion object {

        @JvmStatic
        fun newInstance(): TopMessageDialogFragment {
            return TopMessageDialogFragment()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}

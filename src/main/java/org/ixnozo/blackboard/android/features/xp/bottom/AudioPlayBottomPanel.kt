/*
 * Builds an audio player strip inside the top page of a Weex instance's context and later brings
 * it back into view. open stores its arguments, inflates the player layout into the page's
 * refreshList container and gives the player a CloseRunnable that removes that same view. show
 * needs open to have run first: it hides every child of the container, then makes the stored root
 * visible again.
 */
package org.ixnozo.blackboard.android.features.xp.bottom

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.taobao.weex.WXSDKInstance
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.xp.host.getXpTopChild
import org.ixnozo.blackboard.android.support.audio.widget.AddUiPlayBottomView

class AudioPlayBottomPanel {


    private var panelView: View? = null
    private var playBottomView: AddUiPlayBottomView? = null
    private var instance: WXSDKInstance? = null
    private var autoPlay: Boolean? = false
    private var playPath: String = ""

    /**
     * 关闭的Runnable
     */
    private class CloseRunnable(private val container: FrameLayout, private val parentView: View) : Runnable {

        /**
         * Removes only the inflated panel root, so the container and its other children stay;
         * panelView still refers to the detached view afterwards.
         */
        override fun run() {
            container.removeView(parentView)
        }
    }

    /**
     * Hides every visible child of the refreshList container, this panel's own root included, so
     * callers must make their view visible afterwards; returns quietly without a stored instance
     * or a top page.
     */
    private fun hideOtherViews() {
        val xpPage = instance?.context?.getXpTopChild() ?: return
        val container = xpPage.pageView.refreshList()
        val count = container.getChildCount()
        // The range 0..count also reaches index count, where getChildAt gives null, and the null
        // check skips that index.
        for (i in 0..count) {
            val view = container.getChildAt(i)
            if (view != null && view.visibility != View.GONE) {
                view.visibility = View.GONE
            }
        }
    }


    /**
     * 展示
     */
    fun open(wXSDKInstance: WXSDKInstance, autoPlay: Boolean, playPath: String) {
        this.instance = wXSDKInstance
        this.autoPlay = autoPlay
        this.playPath = playPath

        // Without a top page the arguments are still stored but no view is built, so show later
        // finds no panelView and does nothing.
        val xpPage = wXSDKInstance.context.getXpTopChild() ?: return

        //初始化界面
        val container = xpPage.pageView.refreshList()
        val wrapperLayout = xpPage.pageView.fullscreenLayout

        //去掉ABOVE规则
        val wrapperLayoutParams = wrapperLayout.layoutParams as (RelativeLayout.LayoutParams)
        wrapperLayoutParams.addRule(RelativeLayout.ABOVE, View.NO_ID)
        // Reassigning layoutParams requests a new layout pass, so the changed rule is applied.
        wrapperLayout.layoutParams = wrapperLayoutParams

        // Inflating with attachToRoot false keeps the container's layout params without attaching;
        // addView at the end does the attaching.
        val curView = LayoutInflater.from(xpPage.pageView.activity)
                .inflate(R.layout.layout_new_play_bottom, container, false)

        //设置播放器的默认属性值
        val playView = curView.findViewById<View>(R.id.addPlayBottomView) as AddUiPlayBottomView
        playBottomView = playView
        playView.apply {
            setPlayUrl(playPath)
            setOnCloseRunnable(CloseRunnable(container, curView))
        }
        panelView = curView //根布局，留着供show函数直接用

        // Each call adds a new view, because open never checks whether panelView already exists.
        container.addView(curView)
    }

    /**
     * 展示
     */
    fun show() {
        panelView?.run {
            hideOtherViews()
            visibility = View.VISIBLE
        }
    }

}

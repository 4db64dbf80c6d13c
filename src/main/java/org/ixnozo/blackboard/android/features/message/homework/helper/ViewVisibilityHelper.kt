package org.ixnozo.blackboard.android.features.message.homework.helper

import android.view.View
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.utils.ContentUtils

/**
 * View 显示隐藏辅助工具类
 * 用于处理根据位置动态切换 View 的可见性
 */
object ViewVisibilityHelper {

    /**
     * 根据两个 View 的位置关系，动态切换目标 View 的可见性
     * 如果基准 View (anchorView) 在目标 View (targetView) 之下（Y 坐标更大），则显示目标 View
     * 
     * @param anchorView 基准 View
     * @param targetView 目标 View
     */
    @JvmStatic
    fun updateVisibility(anchorView: View?, targetView: View?) {
        if (anchorView == null || targetView == null) return

        val location1 = IntArray(2)
        val location2 = IntArray(2)
        anchorView.getLocationInWindow(location1)
        targetView.getLocationInWindow(location2)

        // 防止未初始化状态下的误判
        if (location2[1] == 0 || location1[1] == 0) return

        // 基准 View 的位置在目标 View 之下时显示目标 View
        if (location1[1] > location2[1]) {
            targetView.visibility = View.VISIBLE
        } else {
            targetView.visibility = View.GONE
        }
    }

    /**
     * 根据文本控件的位置决定是否隐藏"查看更多"按钮
     * 文本控件加上底部区域总高度仍在屏幕内时隐藏 moreView 并返回 0
     * 
     * @param currentMaxLines 当前最大行数
     * @param textView 检测的文本控件
     * @param moreView “查看更多”按钮
     * @param bottomStatusView 底部状态栏（用于计算总高度）
     * @return 调整后的 maxLines。如果完全展示，返回 0。
     */
    @JvmStatic
    fun adjustVisibility(
        currentMaxLines: Int,
        textView: View?,
        moreView: View?,
        bottomStatusView: View?
    ): Int {
        if (textView == null) return 0

        // 获取文本控件在窗口中的位置
        val screenLocation = IntArray(2)
        textView.getLocationInWindow(screenLocation)
        
        val res = textView.context.resources
        val bottomCollapseMoreHeight = res.getDimension(R.dimen.homework_detail_bottom_collapse_more_height)
        // 底部状态栏的高度：根据状态栏是否显示取值
        val statusViewHeight = if (bottomStatusView != null && bottomStatusView.visibility == View.VISIBLE) {
            res.getDimension(R.dimen.homework_detail_bottom_status_height)
        } else 0f

        val startY = screenLocation[1]
        val interval = statusViewHeight + bottomCollapseMoreHeight + ContentUtils.dpToPx(16F)
        
        // 加上底部区域总高度后仍小于屏幕高度
        if (startY + interval < ContentUtils.getScreenHeight().toFloat()) {
            moreView?.visibility = View.GONE
            return 0
        } else {
            // 超出屏幕时显示查看更多按钮
            if (currentMaxLines > 0) {
                moreView?.visibility = View.VISIBLE
            }
        }
        
        return currentMaxLines
    }

    /**
     * 隐藏 View
     */
    @JvmStatic
    fun hide(view: View?): Int {
        view?.visibility = View.GONE
        return 0
    }
}

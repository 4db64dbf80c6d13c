/*
 * Expands or collapses the bottom result area of a homework detail page. Collapsed, the
 * NestedScrollView is pinned at 238dp under a mask with an expand hint; expanded, it wraps its
 * content and shows a collapse hint. updateExpandState picks the initial state from the message
 * and delegates to toggleExpand. The caller keeps toggleExpand's return value as the current state
 * and passes it back on the next toggle.
 */
package org.ixnozo.blackboard.android.features.message.homework.helper

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.ixravel.logic.chathelper.MessagePermissions
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.utils.ContentUtils

/**
 * 作业详情页辅助工具
 * 用于协助作业详情页处理 UI 逻辑
 */
object HomeworkDetailHelper {

    /**
     * 更新展开/收起状态（底部内容区域）
     * 
     * @param message 消息对象
     * @param resultContentLayout 底部主要内容容器
     * @param maskView 底部遮罩 View
     * @param tvStatus 状态文本TextView (底部的)
     * @param ivCollapse 收起箭头
     * @param ivExpansion 展开箭头
     * @return 当前是否处于展开状态
     */
    @JvmStatic
    fun updateExpandState(
        message: Message,
        resultContentLayout: NestedScrollView?,
        maskView: View,
        tvStatus: TextView,
        ivCollapse: View,
        ivExpansion: View
    ): Boolean {
        // 1. 判断是否为我自己发的消息/老师
        if (MessagePermissions.isMineOrClassroomAdmin(message)) {
            // Messages that are the viewer's own, or that a classroom admin views, never
            // auto-expand, and no view is touched.
            return false
        }

        // 2. 未提交的时候展开
        var isExpanded = false
        val homeworkView = message.homeworkView
        if (homeworkView != null) {
            val joinStatus = homeworkView.joinStatus
            val expired = homeworkView.isExpired
            // 未过期且未提交(UnJoin) -> 展开
            if (!expired && joinStatus == "UnJoin") {
                // Passing false means "currently collapsed", so toggleExpand expands the area and
                // returns true.
                isExpanded = toggleExpand(
                    false, 
                    resultContentLayout, 
                    maskView, 
                    tvStatus, 
                    ivCollapse, 
                    ivExpansion
                )
            }
        }
        // Also false when homeworkView is null, the homework has expired, or the status is
        // anything but UnJoin; in those cases the views stay as they were.
        return isExpanded
    }

    /**
     * 切换底部展开/收起状态
     * 
     * @param isExpanded 当前是否展开；true 时收起，false 时展开
     * @return 新的展开状态，无法切换时返回 false
     */
    @JvmStatic
    fun toggleExpand(
        isExpanded: Boolean,
        resultContentLayout: NestedScrollView?,
        maskView: View,
        tvStatus: TextView,
        ivCollapse: View,
        ivExpansion: View
    ): Boolean {
        val res = tvStatus.context.resources
        resultContentLayout?.let { layout ->
            val params = layout.layoutParams
            // With no layout or no layout params, nothing changes and the method falls through to
            // return false.
            if (params != null) {
                if (isExpanded) {
                    // 收起
                    maskView.visibility = View.VISIBLE
                    ivCollapse.visibility = View.GONE
                    ivExpansion.visibility = View.VISIBLE
                    // 固定高度 238dp
                    params.height = ContentUtils.dpToPx(238F)
                    val hintText = res.getString(R.string.homework_expand_details)
                    tvStatus.text = hintText
                } else {
                    // 展开
                    maskView.visibility = View.GONE
                    ivCollapse.visibility = View.VISIBLE
                    ivExpansion.visibility = View.GONE
                    // 设置自适应高度
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    val hintText = res.getString(R.string.homework_collapse_details)
                    tvStatus.text = hintText
                }
                // The height was changed on the existing params object, so a layout pass must be
                // requested before the new height takes effect.
                layout.requestLayout()
                // Called with true, it collapses and returns false; called with false, it expands
                // and returns true.
                return !isExpanded
            }
        }
        return false
    }
}

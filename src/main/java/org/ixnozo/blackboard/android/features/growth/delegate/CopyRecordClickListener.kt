/*
 * Copies one growth record's text to the system clipboard when the attached view is clicked. It
 * reports the click to the event dispatcher first and then shows a toast for either outcome.
 */
package org.ixnozo.blackboard.android.features.growth.delegate

import android.view.View
import com.common.module.view.ToastUtils
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.growth.GrowthRecord
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.utils.ClipboardUtils
import org.ixnozo.blackboard.android.utils.StringHelper

/**
 * 复制成长记录内容到剪贴板的点击监听器
 *
 * @param record 需要复制内容的成长记录
 * @param itemView 用于获取 Context
 */
internal class CopyRecordClickListener(
    private val record: GrowthRecord,
    private val itemView: View
) : View.OnClickListener {
    override fun onClick(view: View) {
        EventDispatcher.onViewClick(view)
        // 从记录对象获取待复制的文本
        val content = record.content
        // Empty content only shows the "nothing to copy" toast and leaves the clipboard unchanged.
        // Otherwise the copy uses the context of the stored itemView, not the clicked view.
        if (StringHelper.isEmpty(content)) {
            // 空内容给提示，不执行复制
            ToastUtils.show(R.string.message_copy_none)
        } else {
            // 写入系统剪贴板
            ClipboardUtils.copy(itemView.context, content)
            ToastUtils.show(R.string.message_copy_successful)
        }
    }
}

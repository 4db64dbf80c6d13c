/*
 * Click handler for a homework result's copy item. It records the click with EventDispatcher, then
 * copies the result's text to the clipboard and shows a success toast. When the content is empty
 * it shows a "nothing to copy" toast instead.
 */
package org.ixnozo.blackboard.android.features.message.homework.delegate

import android.view.View
import com.common.module.view.ToastHelper.ToastUtils
import com.ixravel.commons.StringUtils
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.HomeworkResult
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.utils.ClipboardUtils

class CopyClickListener(private val result: HomeworkResult,
                        private val itemView: View) : View.OnClickListener {
    override fun onClick(view: View) {
        EventDispatcher.onViewClick(view)
        if (StringUtils.isNotEmpty(result.content)) {
            // The clipboard uses the list item's context, not the clicked view's.
            ClipboardUtils.copyText(itemView.context, result.content)
            ToastUtils.show(R.string.message_copy_successful)
        } else {
            ToastUtils.show(R.string.message_copy_none)
        }
    }
}

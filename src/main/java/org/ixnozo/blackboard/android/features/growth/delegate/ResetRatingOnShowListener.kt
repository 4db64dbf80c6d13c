/*
 * Resets a rating bar to zero every time the dialog it listens to is shown, so each rating starts
 * from no stars.
 */
package org.ixnozo.blackboard.android.features.growth.delegate

import android.content.DialogInterface
import android.widget.RatingBar

/**
 * 评分对话框显示时将评分条重置为 0 的监听器
 *
 * @param bar 需要重置的评分控件
 */
internal class ResetRatingOnShowListener(
    private val bar: RatingBar
) : DialogInterface.OnShowListener {
    override fun onShow(p0: DialogInterface?) {
        // 将评分重置为 0，确保每次打开对话框都是初始状态
        bar.rating = 0f
    }
}

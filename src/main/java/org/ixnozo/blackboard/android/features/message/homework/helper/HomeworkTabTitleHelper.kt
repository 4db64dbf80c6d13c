/*
 * Updates the counts in the titles of the three result-list tabs from a list of per-mode counts.
 * Each known mode maps to a fixed tab index, and its title becomes the base title with a count
 * added when the count is positive.
 */
package org.ixnozo.blackboard.android.features.message.homework.helper

import android.text.SpannableStringBuilder
import android.util.SparseArray

import com.ixravel.logic.http.request.message.HomeworkResultListRequest
import com.ixravel.logic.model.HomeworkResultModeCount

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.SpanUtils

object HomeworkTabTitleHelper {
    /**
     * 批量更新Tab的标题
     */
    @JvmStatic
    fun updateTabTitles(
        counts: List<HomeworkResultModeCount>,
        titleList: ArrayList<String>,
        viewList: SparseArray<SimplePagerTitleView>
    ) {
        // NO_OPERATE, REVIEW and PASS map to indices 0, 1 and 2 in both viewList and titleList; a
        // null or other mode is skipped. Those keys must be present for every mode received.
        for (model in counts) {
            val mode: HomeworkResultListRequest.Type? = model.mode
            when (mode) {
                HomeworkResultListRequest.Type.NO_OPERATE -> {
                    val notCorrect: SimplePagerTitleView = viewList[0]
                    notCorrect.setText(buildCountTitle(model.count, titleList[0]))
                }
                HomeworkResultListRequest.Type.REVIEW -> {
                    val reviewNeed: SimplePagerTitleView = viewList[1]
                    reviewNeed.setText(buildCountTitle(model.count, titleList[1]))
                }
                HomeworkResultListRequest.Type.PASS -> {
                    val reviewDone: SimplePagerTitleView = viewList[2]
                    reviewDone.setText(buildCountTitle(model.count, titleList[2]))
                }
                else -> {}
            }
        }
    }

    /**
     * 作业批改/讲评Top-tab标题样式
     */
    private fun buildCountTitle(
        count: Int,
        title: String
    ): SpannableStringBuilder {
        // A count of zero or less keeps the plain title. For example, 5 gives "title(5)" built
        // through SpanUtils with a 12dp font size.
        var builder: SpannableStringBuilder = SpannableStringBuilder.valueOf(title)
        if (count > 0) {
            builder = SpanUtils()
                .append(title)
                .append("($count)")
                .setFontSize(ContentUtils.dpToPx(12f))
                .create()
        }
        return builder
    }
}

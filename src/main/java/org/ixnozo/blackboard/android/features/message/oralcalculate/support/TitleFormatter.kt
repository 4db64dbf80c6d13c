/*
 * Writes two tab titles: index 0 for the joined list and index 1 for the unjoined list, each
 * followed by a space and the list size when the size is above zero.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.support

import android.util.SparseArray
import com.ixravel.logic.http.response.ResultInfoResponse
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

object TitleFormatter {

    /**
     * Requires views at keys 0 and 1 and at least two titles. For example, titles [A, B] with 3
     * joined and 0 unjoined give "A 3" and "B".
     */
    @JvmStatic
    fun setTabTitles(
        resultInfo: ResultInfoResponse,
        titles: ArrayList<String>,
        pagerTitles: SparseArray<SimplePagerTitleView>
    ) {
        pagerTitles[0].text = formatTitle(resultInfo.joinList.size, titles[0])
        pagerTitles[1].text = formatTitle(resultInfo.unJoinList.size, titles[1])
    }

    private fun formatTitle(size: Int, title: String): String {
        return if (size > 0) {
            "$title $size"
        } else {
            title
        }
    }
}

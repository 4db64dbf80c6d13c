/*
 * Pages through groups of images, one MessageDetailImageFragment per group, as a
 * FragmentPagerAdapter.
 */
package org.ixnozo.blackboard.android.features.message.notice.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.ixravel.logic.model.Image
import org.ixnozo.blackboard.android.features.message.notice.fragment.MessageDetailImageFragment

class ImagePagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

    private val dataList = ArrayList<List<Image>>()

    /**
     * A null list is ignored and the current pages stay; otherwise the groups are replaced and the
     * pager is notified.
     */
    fun setData(list: List<List<Image>>?) {
        if (list != null ) {
            dataList.clear()
            dataList.addAll(list)
            notifyDataSetChanged()
        }
    }

    /**
     * Position p0 indexes dataList, whose size getCount reports.
     */
    override fun getItem(p0: Int): Fragment {
        return MessageDetailImageFragment.newInstance(dataList[p0])
    }

    override fun getCount(): Int {
        return dataList.size
    }
}

package org.ixnozo.blackboard.android.features.message.live.fragment

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

/**
 * Pages of the live screen's pager, one per fragment of the list. A state adapter, so a new
 * adapter over a changed list does not bring back fragments of removed pages.
 */
class FragmentListAdapter(fm: FragmentManager, private val fragments: List<Fragment>) :
    FragmentStatePagerAdapter(fm) {

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size
}

/*
 * Feeds a fragment pager from two parallel lists, where the same position picks both a fragment
 * and its tab title. The page count comes from the titles alone, so the fragment list must be at
 * least as long as the titles.
 */
package org.ixnozo.blackboard.android.features.classroom.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class ClassroomPagerAdapter(fm: FragmentManager,
                            private val titles: List<String>,
                            private val fragments: List<Fragment>) : FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = titles.size

    override fun getPageTitle(position: Int): CharSequence = titles[position]
}

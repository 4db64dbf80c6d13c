/*
 * Backs a tab pager: each tab's fragment is taken by index from the fragment list, and its title
 * by the same index from the title list.
 */
package org.ixnozo.blackboard.android.features.message.homework.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class FragmentTabAdapter(
    fm: FragmentManager,
    private val titles: List<String>,
    private val fragments: List<Fragment>
): FragmentStatePagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        // The tab count comes from titles alone, so fragments needs at least as many entries as
        // titles, or getItem throws for the extra tabs.
        return titles.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return titles[position]
    }
}

/*
 * Serves a fixed list of prebuilt child fragments to a ViewPager2 by position. Item ids come from
 * each fragment's hashCode, so the same fragment instance always maps to the same id.
 */
package org.ixnozo.blackboard.android.support.imageEdit.graffiti.multiplepages

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

class MultiplePagesAdapter(fragment: Fragment,
                           mFragments: List<MultiplePagesGraffitiVerticalChildFragment>)
    : FragmentStateAdapter(fragment) {

    private val fragments: List<MultiplePagesGraffitiVerticalChildFragment>

    init {
        fragments = mFragments
    }

    override fun getItemCount(): Int {
        return fragments.size
    }

    override fun createFragment(position: Int): Fragment {
        return fragments[position]
    }

    override fun getItemId(position: Int): Long {
        return fragments[position].hashCode().toLong()
    }

    /**
     * Searches the same list for a fragment with this hashCode, so an id is only reported as
     * present while its fragment is still in the list.
     */
    override fun containsItem(itemId: Long): Boolean {
        return fragments.find { it.hashCode().toLong() == itemId } != null
    }

}

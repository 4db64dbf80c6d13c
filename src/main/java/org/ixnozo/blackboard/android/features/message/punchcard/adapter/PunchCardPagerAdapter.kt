/*
 * Supplies a tab pager in which the number and titles of the pages come from titleList, while
 * getItem picks each page's fragment by its index. Index 0 is a calendar fragment wired to the
 * group listener, index 1 is a ranking fragment keyed by the message's punchcard id, and any
 * higher index gets a calendar fragment with no listener. Call setListener before the first page
 * is created, because getItem reads the listener only at that moment.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.features.message.punchcard.fragment.PunchCardCalendarFragment
import org.ixnozo.blackboard.android.features.message.punchcard.fragment.PunchCardRankingFragment
import org.ixnozo.blackboard.android.features.message.punchcard.listener.PunchItemGroupListener

class PunchCardPagerAdapter constructor(fm: FragmentManager, private val titleList: List<String>, private val message: Message?) :
    androidx.fragment.app.FragmentStatePagerAdapter(fm) {
    
    companion object {
    }
    
    private var listener: PunchItemGroupListener? = null
    
    fun setListener(listener: PunchItemGroupListener?) {
        this.listener = listener
    }
    
    /**
     * If the message or its punchcard is null, the ranking page is given a fallback id. Being a
     * state adapter, the pager may recreate a fragment from saved state without calling getItem,
     * and then setCalendarView is not applied again.
     */
    override fun getItem(position: Int): Fragment {
        val fragment = when (position) {
            0 -> PunchCardCalendarFragment.create(message).apply {
                setCalendarView(listener)
            }
            1 -> PunchCardRankingFragment.newInstance(message?.punchcard?.id ?: "")
            else -> PunchCardCalendarFragment.create(message)
        }
        return fragment
    }
    
    override fun getCount(): Int {
        return titleList.size
    }
    
    override fun getPageTitle(position: Int): CharSequence {
        return titleList[position]
    }
    
}

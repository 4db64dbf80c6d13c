/*
 * Provides one MemberPunchCardResultFragment per title, with page 0 in classroom mode and every
 * other page in the default mode. It keeps references to the fragments at pages 0 and 1 so that
 * refreshes and activity results can be passed to them.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.adapter

import android.content.Intent
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.ixravel.logic.model.Message

import org.ixnozo.blackboard.android.features.message.punchcard.fragment.MemberPunchCardResultFragment

class PunchCardResultPagerAdapter(fm: FragmentManager, private val titleList: List<String>, private val message: Message?): androidx.fragment.app.FragmentStatePagerAdapter(fm) {
    private var classroomFragment: MemberPunchCardResultFragment? = null
    private var resultFragment: MemberPunchCardResultFragment? = null

    override fun getItem(position: Int): Fragment {
        return when(position) {
            0 -> {
                // Without a message or punch card the fragment receives an empty id.
                val classroom = MemberPunchCardResultFragment.newInstance(message?.punchcard?.id?: "", "PUNCH_CARD_RESULT_CLASSROOM")
                classroomFragment = classroom
                classroom
            }
            1 -> {
                val memberResult = MemberPunchCardResultFragment.newInstance(message?.punchcard?.id?: "")
                resultFragment = memberResult
                memberResult
            }
            else -> {
                MemberPunchCardResultFragment.newInstance(message?.punchcard?.id?: "")
            }
        }
    }

    override fun getCount(): Int {
        return titleList.size
    }

    /**
     * FragmentStatePagerAdapter can restore a saved fragment without calling getItem, so the
     * references are captured again here; the safe cast stores null if the page holds another
     * type.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val item = super.instantiateItem(container, position)
        when (position) {
            0 -> classroomFragment = item as? MemberPunchCardResultFragment
            1 -> resultFragment = item as? MemberPunchCardResultFragment
        }
        return item
    }

    override fun getPageTitle(position: Int): CharSequence {
        return titleList[position]
    }

    /**
     * Pages not yet created are null and are skipped.
     */
    fun refreshAll() {
        classroomFragment?.reloadFirstPage()
        resultFragment?.reloadFirstPage()
    }

    fun refreshClassroom() {
        classroomFragment?.loadClassroomData()
    }

    /**
     * Both tracked fragments receive every result, whatever its requestCode.
     */
    fun dispatchActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        classroomFragment?.onActivityResult(requestCode, resultCode, data)
        resultFragment?.onActivityResult(requestCode, resultCode, data)
    }
}

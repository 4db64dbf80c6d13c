/*
 * Shows the punch-card evaluation entry for a Message passed in its arguments under the key
 * "message". onCreate reads the message back, and onViewCreated decides from it whether the
 * evaluation divider, title and link are shown. The link opens the evaluation page through
 * ContentUtils, and the remaining lifecycle callbacks only forward pause, resume, focus and
 * visibility changes to EventDispatcher.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.common.module.facade.base.ui.BaseActivity
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.utils.ContentUtils

/**
 * 打卡评价
 */
class PunchCardHomeNothingFragment : Fragment() {
    companion object {
        /**
         * Stores the message as Serializable under "message", the same key onCreate reads;
         * changing one without the other leaves message null.
         */
        fun newInstance(message: Message): PunchCardHomeNothingFragment {
            val fragment = PunchCardHomeNothingFragment()
            val bundle = Bundle()
            bundle.putSerializable("message", message)
            fragment.arguments = bundle
            return fragment
        }
    }

    private var message: Message? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        // The safe cast yields null for a missing or non-Message argument instead of throwing, and
        // every later use of message here goes through a null-safe call.
        message = bundle?.getSerializable("message") as? Message
        EventDispatcher.onRestore(this, savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_punch_card_home_nothing, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val punchcard = message?.punchcard
        // A missing receipt, item or time falls back to 0, so the time check always passes and
        // visibility then depends on isFastPunch alone; a firstTaskPunchTime still in the future
        // keeps the section hidden, and it is only checked again on the next view creation.
        val todayStartTime = message?.receipt?.punchCardItem?.firstTaskPunchTime ?: 0L
        val now = System.currentTimeMillis()
        if(punchcard != null && punchcard.isFastPunch && now >= todayStartTime){
            requireView().findViewById<View>(R.id.evaluateLine).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.evaluateTitle).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.evaluateTv).visibility = View.VISIBLE
        }else{
            requireView().findViewById<View>(R.id.evaluateLine).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.evaluateTitle).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.evaluateTv).visibility = View.GONE
        }
        // The listener is attached even when the link is GONE, where it cannot be tapped; absent
        // punch card and classroom ids fall back to empty strings.
        requireView().findViewById<TextView>(R.id.evaluateTv).setOnClickListener {
            EventDispatcher.onViewClick(it)
            val punchStem = punchcard?.punchStem
            val isTeacher = message?.let { it.isFromMine || it.isObserver } ?: false
            // The is-check also rejects a null activity, so a detached fragment opens nothing.
            activity.let {
                if (it is BaseActivity) {
                    ContentUtils.openPunchEvaluate(it, punchcard?.id?:"",punchStem, message?.classroomId?:"", isTeacher)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        EventDispatcher.onFocusChange(this, hidden)
    }

    override fun onPause() {
        super.onPause()
        EventDispatcher.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        EventDispatcher.onResume(this)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        EventDispatcher.onVisibilityChange(this, isVisibleToUser)
    }
}

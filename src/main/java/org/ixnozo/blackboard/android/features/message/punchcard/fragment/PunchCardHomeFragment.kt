/*
 * Builds the punch card home screen from the Message passed in its arguments. On a fresh start it
 * picks one top fragment by the message's expiry, forward-end flag and first task time; after
 * recreation it looks the restored one up again. Below it sits a tabbed pager whose calendar group
 * clicks ask the remind fragment, when there is one, to load a task. initType picks which tab
 * shows first.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.common.module.facade.base.ui.BaseFragment
import com.common.module.skin.SkinResources
import com.google.android.material.tabs.TabLayout
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.punchcard.album.PunchCardActions
import org.ixnozo.blackboard.android.features.message.punchcard.adapter.PunchCardPagerAdapter
import org.ixnozo.blackboard.android.features.message.punchcard.listener.PunchItemGroupListener
import org.ixnozo.blackboard.android.features.message.punchcard.model.PunchCalendarData
import org.ixnozo.blackboard.android.ui.widget.TitleView

/**
 * 打卡作业管理首页 (owner and observers): the title bar (the card's kind, back, the message's menu), 查看详情, a state card (not
 * started, running, ended) and the calendar and ranking pages below. INIT_PUNCH_CARD_RANKING opens on the ranking page.
 */
class PunchCardHomeFragment : BaseFragment() {

    /**
     * Read from the arguments in onCreate, before any view code uses it.
     */
    private lateinit var message: Message
    private var initType: String? = null
    /**
     * Set only when the top fragment is the remind kind; for the end and nothing kinds it stays
     * null, and calendar clicks load nothing.
     */
    private var remindFragment: PunchCardHomeRemindFragment? = null
    private val punchHelper = PunchCardActions()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Assumes the arguments that newInstance writes; a fragment built without them fails here.
        message = arguments!!.getSerializable(KEY_MESSAGE) as Message
        initType = arguments!!.getString(KEY_INIT_TYPE)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.frag_punch_card_home, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val titleView = view.findViewById<TitleView>(R.id.titleView)
        titleView.setTitleText(PunchCardActions.getCategoryTitleRes(message))
        titleView.showBackBtn().setBackBtnOnClick { activity?.finish() }
        // The message's menu (pin, copy, forward, favourite, recall) and 查看详情, as on the member's page.
        titleView.setRightIconBtn(SkinResources.getProvider().getDrawable2(R.drawable.icon_20px_more), View.OnClickListener {
            punchHelper.showListDialog(requireActivity(), childFragmentManager, message)
        })
        view.findViewById<View>(R.id.moreTv).setOnClickListener { PunchCardActions.openDetail(activity, message) }
        // On recreation the child fragment manager restores the top fragment itself, so replacing
        // it again would lose its state; only the reference is looked up.
        if (savedInstanceState == null) {
            childFragmentManager.beginTransaction().replace(R.id.fl_top, createTopFragment()).commit()
        } else {
            remindFragment = childFragmentManager.findFragmentById(R.id.fl_top) as? PunchCardHomeRemindFragment
        }

        val adapter = PunchCardPagerAdapter(childFragmentManager,
                resources.getStringArray(R.array.punch_card_home_tab).toList(), message)
        // The calendar reports its task list once loaded; today's task feeds the remind card.
        adapter.setListener(object : PunchItemGroupListener {
            override fun onGroupClick(group: List<PunchCalendarData>, clickItemPosition: Int) {
                val now = System.currentTimeMillis()
                // Takes the last item in list order whose date is not after now. With dates for
                // yesterday, today at 08:00 and tomorrow, and now at 10:00, today's task is
                // loaded.
                group.lastOrNull { it.date <= now }?.let { remindFragment?.loadTask(it.taskId) }
            }
        })
        val viewPager = view.findViewById<ViewPager>(R.id.viewPager)
        viewPager.adapter = adapter
        view.findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(viewPager)
        // Index 1 is the second tab, taken here as the ranking page.
        if (initType == INIT_PUNCH_CARD_RANKING) {
            viewPager.currentItem = 1
        }
    }

    /**
     * The checks run in order, and the first match wins.
     */
    private fun createTopFragment(): androidx.fragment.app.Fragment {
        val now = System.currentTimeMillis()
        val firstTaskTime = message.receipt?.punchCardItem?.firstTaskPunchTime ?: 0L
        return when {
            // An expire time of 0 means none is set, so 1..now only matches a set time that has
            // passed. For example, 0 skips this branch, while a time an hour ago picks the end
            // card.
            message.messageExpireTime in 1..now || message.punchcard?.isForwardEnd == true ->
                PunchCardHomeEndFragment.newInstance(message)
            // A missing first task time gives 0, so now < 0 is false and the remind card is used.
            now < firstTaskTime -> PunchCardHomeNothingFragment.newInstance(message)
            else -> PunchCardHomeRemindFragment.newInstance(message).also { remindFragment = it }
        }
    }

    companion object {
        private const val KEY_MESSAGE = "MESSAGE"
        private const val KEY_INIT_TYPE = "INIT_TYPE"
        private const val INIT_PUNCH_CARD_RANKING = "INIT_PUNCH_CARD_RANKING"

        /**
         * Writes KEY_MESSAGE, which onCreate requires; initType may be null, which opens on the
         * first tab.
         */
        fun newInstance(message: Message, initType: String?): PunchCardHomeFragment {
            val fragment = PunchCardHomeFragment()
            fragment.arguments = Bundle().apply {
                putSerializable(KEY_MESSAGE, message)
                putString(KEY_INIT_TYPE, initType)
            }
            return fragment
        }
    }
}

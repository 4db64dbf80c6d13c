/*
 * Shows a teacher's result page for one oral-calculation message: a pie chart of statistics above
 * two tabbed lists, submitted and not submitted, in a ViewPager driven by a MagicIndicator tab
 * strip. onCreate fills tabTitles and tabDescriptions from resources. onDataChanged reuses or
 * creates the two list fragments, wires the adapter and tab navigator, then asks the presenter for
 * result info. onResultInfoLoaded then feeds the chart and both lists, rewrites the tab titles
 * through the titleViews the navigator filled, and offers the guide. tabTitles must be filled
 * before onDataChanged runs, because the navigator's count and each title are read from it.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.fragment

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.util.SparseArray
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.app.hubert.guide.NewbieGuide
import com.app.hubert.guide.model.GuidePage
import com.app.hubert.guide.model.RelativeGuide
import com.common.module.facade.base.ui.BaseFragment
import com.common.module.skin.SkinResources
import com.google.android.material.appbar.AppBarLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.http.response.MessageReceiptPersonalResponse
import com.ixravel.logic.http.response.ResultInfoResponse
import com.ixravel.logic.http.response.UserResultDetailResponse
import com.ixravel.logic.model.Message
import com.ixravel.logic.model.oralcalculation.ResultView
import kotlinx.android.synthetic.main.frag_mental_arithmetic_teacher.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.homework.adapter.FragmentTabAdapter
import org.ixnozo.blackboard.android.features.message.oralcalculate.activity.OralHomepageActivity
import org.ixnozo.blackboard.android.features.message.oralcalculate.activity.UserWrongQuestionListActivity
import org.ixnozo.blackboard.android.features.message.oralcalculate.support.TitleFormatter
import org.ixnozo.blackboard.android.ui.widget.TitleView

class OralCalculationTeacherFragment : BaseOralCalculationFragment() {

    companion object {
        /**
         * The message is stored under the key "message" and the hide flag under
         * KEY_HIDE_MSG_ACTION; initListeners reads the flag back and treats a missing one as
         * false.
         */
        fun newInstance(message: Message, hideMsgAction: Boolean): OralCalculationTeacherFragment {
            val arguments = Bundle()
            arguments.putSerializable("message", message)
            arguments.putBoolean("KEY_HIDE_MSG_ACTION", hideMsgAction)
            val fragment = OralCalculationTeacherFragment()
            fragment.arguments = arguments
            return fragment
        }
    }

    /**
     * offsetMargin has an empty body, so this step adds no offset of its own to the guide layout
     * and places it by the given gravity alone.
     */
    class GuideStep(layoutId: Int, gravity: Int) : RelativeGuide(layoutId, gravity) {
        override fun offsetMargin(marginInfo: RelativeGuide.MarginInfo, viewGroup: ViewGroup, view: View) {}
    }

    /**
     * Kept so onResultInfoLoaded can push data into the list pages; null until onDataChanged runs,
     * and the safe calls drop any list data that arrives earlier.
     */
    private var commitFragment: OralCalculationCommitFragment? = null

    private var unCommitFragment: OralCalculationUnCommitFragment? = null

    /**
     * Keyed by tab index and filled only as the navigator builds each title view, so lookups for a
     * tab not yet built return null.
     */
    private val titleViews = SparseArray<SimplePagerTitleView>()

    private val tabTitles = ArrayList<String>()

    /**
     * Parallel to tabTitles: index 0 describes the submitted tab and index 1 the unsubmitted tab.
     * The string array must hold no more than two entries, or getTitleView indexes past this list.
     */
    private val tabDescriptions = ArrayList<String>()

    private val fragments = ArrayList<BaseFragment>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_mental_arithmetic_teacher, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arrays = resources.getStringArray(R.array.oral_calculation_detail_tab)
        // Both lists are cleared before filling, so a second onCreate replaces the entries instead
        // of doubling them.
        tabTitles.clear()
        tabTitles.addAll(arrays.toList())
        tabDescriptions.clear()
        tabDescriptions.add(getString(R.string.submitted_list_20115_5))
        tabDescriptions.add(getString(R.string.unpaid_list_20115_6))
    }

    override fun onResultInfoLoaded(resultInfoResponse: ResultInfoResponse) {
        // Tapping the chart opens the wrong-question list for this same message id.
        oralCalculationPieChart.setData(resultInfoResponse.resultStatistic, View.OnClickListener { view ->
            EventDispatcher.onViewClick(view)
            UserWrongQuestionListActivity.start(requireContext(), message.getId())
        })
        // The casts require the response's join and unjoin lists to be ArrayList instances at
        // runtime.
        commitFragment?.setJoinList(resultInfoResponse.joinList as ArrayList<ResultView>)
        unCommitFragment?.updateReceipts(resultInfoResponse.unJoinList as ArrayList<MessageReceiptPersonalResponse>)
        // TitleFormatter gets the response together with tabTitles and titleViews, so only titles
        // whose views the navigator has already built can be changed.
        TitleFormatter.setTabTitles(resultInfoResponse, tabTitles, titleViews)
        // Runs after every load, but the guide's label and alwaysShow(false) keep it from
        // appearing again once it has been shown.
        showListSheet()
    }

    override fun loadDetail() {
        super.loadDetail()
        magicIndicator.setBackgroundColor(SkinResources.provider().getColor2(R.color.home_card_bg_color))
    }

    override fun initListeners() {
        super.initListeners()
        val hideMsgAction = arguments?.getBoolean("KEY_HIDE_MSG_ACTION") ?: false
        // With the flag set, the right icon is hidden and Back only closes the page; without it,
        // Back also opens the oral homepage before finishing.
        getTitleView().getRightIconBtn().visibility = if (hideMsgAction) View.GONE else View.VISIBLE
        getTitleView().getBackBtn().setOnClickListener { view ->
            EventDispatcher.onViewClick(view)
            hostActivity?.apply {
                if (!hideMsgAction) OralHomepageActivity.start(this)
                finish()
            }
        }
    }

    /**
     * These three getters hand the layout's views to the base class.
     */
    override fun getTitleView(): TitleView = titleView

    override fun getRefreshList(): AppBarLayout = appBarLayout

    override fun getRefreshLayout(): SmartRefreshLayout = smartRefreshLayout

    override fun onDataChanged() {
        super.onDataChanged()

        // Cleared first so that repeated calls do not stack extra pages into the adapter.
        fragments.clear()
        // When the system has rebuilt this page, the pager shows the list fragments it restored, so
        // those are the ones kept and fed; new ones are made only when none were restored.
        commitFragment = childFragmentManager.fragments.filterIsInstance<OralCalculationCommitFragment>().firstOrNull()
            ?: OralCalculationCommitFragment.create(message.getId())
        unCommitFragment = childFragmentManager.fragments.filterIsInstance<OralCalculationUnCommitFragment>().firstOrNull()
            ?: OralCalculationUnCommitFragment.newInstance(message)

        // Added in this order, commit then uncommit, to match tabTitles and tabDescriptions index
        // by index.
        commitFragment?.let { fragments.add(it) }
        unCommitFragment?.let { fragments.add(it) }

        val vpAdapter = FragmentTabAdapter(childFragmentManager, tabTitles, fragments)
        viewPager.adapter = vpAdapter
        // A limit of 2 keeps both list pages alive off screen, so the fragment references held
        // above stay attached.
        viewPager.offscreenPageLimit = 2

        val navigator = CommonNavigator(hostActivity)
        // Adjust mode spreads the tabs across the full width instead of letting them scroll.
        navigator.isAdjustMode = true
        navigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int = tabTitles.size
            override fun getTitleView(
                context: Context?,
                index: Int
            ): IPagerTitleView? {
                val commonPagerTitleView = object : ColorTransitionPagerTitleView(context) {
                    // Selected tab is shown in bold
                    override fun onSelected(index: Int, totalCount: Int) {
                        super.onSelected(index, totalCount)
                        // titleViews[index] is the view put at this index below, so it is this
                        // same title view that turns bold.
                        titleViews[index]?.run {
                            this.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
                        }
                    }

                    override fun onDeselected(index: Int, totalCount: Int) {
                        super.onDeselected(index, totalCount)
                        titleViews[index]?.run {
                            this.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
                        }
                    }
                }
                titleViews.put(index, commonPagerTitleView)
                // Normal and selected colors are the same, so the color transition is invisible
                // and only the bold typeface marks the selected tab.
                commonPagerTitleView.normalColor = SkinResources.provider().getColor2(R.color.com_title_color)
                commonPagerTitleView.selectedColor =
                    SkinResources.provider().getColor2(R.color.com_title_color)
                commonPagerTitleView.text = tabTitles[index]
                // The description at the same index gives each tab its own accessibility label.
                commonPagerTitleView.contentDescription = tabDescriptions[index]
                commonPagerTitleView.setOnClickListener { view ->
                    EventDispatcher.onViewClick(view)
                    // A tap on a tab moves the pager to that page, and the binding below then
                    // moves the indicator.
                    viewPager.currentItem = index
                }
                return commonPagerTitleView
            }

            override fun getIndicator(context: Context?): IPagerIndicator? {
                val indicator = LinePagerIndicator(context)
                indicator.mode = 1
                indicator.setColors(SkinResources.provider().getColor2(R.color.vi_main_color))
                // The radius rounds the line's ends; the xOffset keeps the line inset from each
                // side of the tab.
                indicator.roundRadius = resources.getDimension(R.dimen.space_small_3)
                indicator.xOffset = resources.getDimension(R.dimen.space_large_24)
                return indicator
            }
        }
        magicIndicator.navigator = navigator

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {

            }
        })
        // Binding forwards the pager's scroll and selection events to the tab strip, so swiping
        // moves the indicator.
        ViewPagerHelper.bind(magicIndicator, viewPager)
        // Requested only after the pager and tabs are wired; the reply comes back through
        // onResultInfoLoaded, which fills these pages.
        oralCalculationDetailPresenter.loadResultInfo(message.getId())
    }

    override fun onUserResultDetailLoaded(userResultDetailResponse: UserResultDetailResponse) {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onLoadingFinished() {

    }

    override fun onLoadingFailed() {

    }

    private fun showListSheet() {
        // The guide highlights the tab strip with the commit-guide layout above it, and a tap
        // anywhere dismisses it.
        NewbieGuide.with(this)
            .setLabel("ORAL_CALCULATION_GUIDE_LABEL" /*页面标记*/)
            .alwaysShow(false)
            .addGuidePage(
                GuidePage
                    .newInstance()
                    .addHighLight(
                        magicIndicator,
                        GuideStep(R.layout.oral_calculation_commit_guide, Gravity.TOP)
                    )
                    .setEverywhereCancelable(true)
            )
            .show()
    }
}
